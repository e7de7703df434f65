-- Schema and start data of the dispatcher (database "dispatcher"), run by scripts/wildfly26-setup.sh
-- before the deploy: ConfigManager reads "dispatcher.config.current" while the WAR starts.
-- Tables as Hibernate maps ConfigEntry (unit "dispatcher") and AliasEntryModel (unit "alias").
CREATE TABLE IF NOT EXISTS config_entry (id bigint NOT NULL AUTO_INCREMENT, config_key varchar(255) NOT NULL,
  config_value longtext, activated bit(1) NOT NULL, PRIMARY KEY (id)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS alias (alias varchar(255) NOT NULL, aliasContext varchar(255) NOT NULL,
  value varchar(255) NOT NULL, comment varchar(255), PRIMARY KEY (alias, aliasContext, value))
  ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DELETE FROM config_entry WHERE config_key IN ('dispatcher.config.current', 'dispatcher.config.1', 'nvr.properties',
  'dispatcher.apikey.K1.system');
INSERT INTO config_entry (config_key, config_value, activated) VALUES ('dispatcher.config.current', '1', 1);
INSERT INTO config_entry (config_key, config_value, activated) VALUES ('dispatcher.apikey.K1.system', 'TestSystem', 1);
-- API key K1 (header "apiKey"); event "visit" asks policy p_data of the consent stand-in's domain "study";
-- the consent of a patient id ("pid") is found under its pseudonym in domain cm.psn (mapping S1-pid
-- for study_id S1), the requested pseudonyms come from study.psn (answered at once) and study.cb
-- (answered by callback)
INSERT INTO config_entry (config_key, config_value, activated) VALUES ('dispatcher.config.1',
'<org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig>
  <securityConfig>
    <actor identifier="K1">
      <role identifier="client">
        <simplePermission action="create" object="session"/>
        <simplePermission action="create" object="token"/>
        <simplePermission action="create" object="addPatient"/>
        <simplePermission action="create" object="editPatient"/>
        <simplePermission action="create" object="queryPolicies"/>
        <simplePermission action="create" object="requestPSN"/>
        <simplePermission action="call" object="queryPolicies"/>
        <simplePermission action="call" object="requestPSN"/>
        <simplePermission action="visit" object="event"/>
        <simplePermission action="createSession" object="ths"/>
        <simplePermission action="call" object="getPsnForID"/>
        <simplePermission action="call" object="getAllSites"/>
        <simplePermission action="call" object="getPsnsForSite"/>
      </role>
    </actor>
  </securityConfig>
  <psnConfig>
    <psnWorkflows>
      <entry>
        <string>pid2study</string>
        <org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowConfig>
          <steps>
            <entry>
              <int>0</int>
              <org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowStep>
                <action>GET_OR_GENERATE</action>
                <domain>target</domain>
                <sourceValue>ORIGINAL_VALUE</sourceValue>
              </org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowStep>
            </entry>
          </steps>
          <mappings>
            <org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainMapping>
              <sourceDomain>pid</sourceDomain>
              <targetDomain>study.psn</targetDomain>
              <id>pid2study</id>
            </org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainMapping>
          </mappings>
          <returnValue>LAST_PSN</returnValue>
        </org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowConfig>
      </entry>
      <entry>
        <string>consentPsnWorkflow</string>
        <org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowConfig>
          <steps>
            <entry>
              <int>0</int>
              <org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowStep>
                <action>GET_OR_GENERATE</action>
                <domain>target</domain>
                <sourceValue>ORIGINAL_VALUE</sourceValue>
              </org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowStep>
            </entry>
          </steps>
          <mappings>
            <org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainMapping>
              <sourceDomain>pid</sourceDomain>
              <targetDomain>cm.psn</targetDomain>
              <id>S1-pid</id>
            </org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainMapping>
          </mappings>
          <returnValue>LAST_PSN</returnValue>
        </org.dalsavik.ttp.dispatcher.common.config.psn.PsnWorkflowConfig>
      </entry>
    </psnWorkflows>
    <domainTemplates>
      <org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate>
        <alphabet>0123456789</alphabet>
        <checkDigitClass></checkDigitClass>
        <domainName>siteDomain</domainName>
        <proberties>PSN_LENGTH=8</proberties>
        <comment>one domain a site (nvr)</comment>
        <namePrefix></namePrefix>
        <generateAlias>false</generateAlias>
      </org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate>
    </domainTemplates>
  </psnConfig>
  <cmConfig>
    <defaultPolicyDomain>study</defaultPolicyDomain>
    <defaultConsentDomain>study</defaultConsentDomain>
    <defaultSignerIdType>consentPsn</defaultSignerIdType>
    <consentIdType>consentPsn</consentIdType>
  </cmConfig>
  <consentPsnConfig>
    <consentPsnWorkflow>consentPsnWorkflow</consentPsnWorkflow>
    <psnDomainMappingIdPattern>{studyId}-{idType}</psnDomainMappingIdPattern>
  </consentPsnConfig>
  <eventConfig>
    <events>
      <entry>
        <string>visit</string>
        <org.dalsavik.ttp.dispatcher.common.config.common.DispatcherEvent>
          <name>visit</name>
          <psnQueryConfig>
            <org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig>
              <sourceIdTypePattern>pid</sourceIdTypePattern>
              <targetIdTypePattern>study\\.psn</targetIdTypePattern>
              <callbackOnly>false</callbackOnly>
              <psnWorkflow>pid2study</psnWorkflow>
            </org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig>
            <org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig>
              <sourceIdTypePattern>pid</sourceIdTypePattern>
              <targetIdTypePattern>study\\.cb</targetIdTypePattern>
              <callbackOnly>true</callbackOnly>
              <psnWorkflow>pid2study</psnWorkflow>
            </org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig>
          </psnQueryConfig>
          <policyQueries>
            <org.dalsavik.ttp.dispatcher.common.config.cm.PolicyQueryConfigItem>
              <key><domain>study</domain><policyId>p_data</policyId></key>
              <versionRange>[1.0,2.0)</versionRange>
              <config>
                <ignoreVersionNumber>false</ignoreVersionNumber>
                <unknownStateIsConsideredAsDeclined>true</unknownStateIsConsideredAsDeclined>
              </config>
            </org.dalsavik.ttp.dispatcher.common.config.cm.PolicyQueryConfigItem>
          </policyQueries>
        </org.dalsavik.ttp.dispatcher.common.config.common.DispatcherEvent>
      </entry>
    </events>
  </eventConfig>
  <serverConfig>
    <protocol></protocol>
    <port></port>
    <domain></domain>
    <sessionTimeOut>3600</sessionTimeOut>
    <apiKeyName>apiKey</apiKeyName>
    <enableAudit>true</enableAudit>
  </serverConfig>
  <wfmConfig>
    <enableActiveMQ>false</enableActiveMQ>
  </wfmConfig>
</org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig>', 1);
-- nvr: the study-system stand-in (StudySystemServer) on 127.0.0.1:18080, domains of psn-domains.properties
INSERT INTO config_entry (config_key, config_value, activated) VALUES ('nvr.properties',
'nvr.psn.domain.site.prefix=nvr.
nvr.psn.domain.oc=nvr.oc
nvr.psn.domain.bc=nvr.bc
nvr.psn.domain.fp=nvr.fp
nvr.redirect.url=http://127.0.0.1:18080/oc/ViewSubject?label=${psn}
nvr.cancel.redirect.url=http://127.0.0.1:18080/oc/MainMenu
nvr.web.session.timeout=18000
oc.study.default.id=S_DEF
oc.event.default.id=SE_BASELINE
oc.username=wsuser
oc.password=wspw
oc.usernameToken=UsernameToken-1
oc.url.logIn=//127.0.0.1:18080/oc/login
oc.url.logOut=//127.0.0.1:18080/oc/logout
oc.url.checkLoggedIn=//127.0.0.1:18080/oc/MainMenu?httpClient.cookieSpec=ignoreCookies
oc.url.studySubjectService=//127.0.0.1:18080/ws/studySubject
oc.url.registerEvent=//127.0.0.1:18080/ws/event
oc.url.getSites=//127.0.0.1:18080/ws/study
', 1);

INSERT IGNORE INTO alias (alias, aliasContext, value, comment) VALUES ('K1', 'ApiKey2System', 'TestSystem', 'source system of API key K1');
