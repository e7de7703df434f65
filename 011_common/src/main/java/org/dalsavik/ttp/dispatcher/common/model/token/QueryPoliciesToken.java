/*
 * Defines a "queryPolicies" token that holds the policy queries for a study. While init is true,
 * isTokenValid passes without checks; the constructor sets init true. Otherwise validation needs a
 * non-empty study id, study name, reason and event. Each query also needs a patient id and a
 * version range that the converter accepts. createDTO resets the dispatcher DTO's errors, action,
 * source and status, then copies the queries into a new QueryConsentDTO stored under
 * QUERY_CONSENT.
 */
package org.dalsavik.ttp.dispatcher.common.model.token;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter;

/**
 * Needs:
 * <ul>
 * <li>{@linkplain Query}</li>
 * </ul>
 * 
 *
 * @see Token#isTokenValid()
 * 
 * 
 *
 */
public class QueryPoliciesToken extends Token
{
   private boolean init;
   private static final long serialVersionUID = 6604007383631715479L;
   private List<PolicyQueryDTO> queries;
   private String studyId;
   private String studyName;
   private boolean unknownStateIsConsideredAsDeclined;
   private String reason;
   private String event;
   /**
    * The converter is transient, so it is not serialized with the token, and a deserialized token
    * holds null here.
    */
   private transient IPolicyVersionConverter converter;

   public QueryPoliciesToken(IPolicyVersionConverter converter)
   {
      super("queryPolicies");
      this.init = true;
      this.queries = new ArrayList<PolicyQueryDTO>();
      this.converter = converter;
   }

   @Override
   protected boolean isTokenValid() throws ValidationException
   {
      if (init)
      {
         return true;
      }
      // Null or "" in any of the four fields fails validation.
      boolean valid = !StringUtils.isEmpty(studyId) && !StringUtils.isEmpty(studyName) && !StringUtils
            .isEmpty(reason) && !StringUtils.isEmpty(event);
      for (PolicyQueryDTO q : queries)
      {
         // Because && short-circuits, once valid is false the converter is no longer consulted for
         // the remaining queries.
         valid = valid && !StringUtils.isEmpty(q.getPatientId()) && converter.isValid(q.getQuery()
               .getVersionRange());
      }
      return valid;
   }

   @Override
   public void createDTO() throws ValidationException
   {
      this.getDispatcherDto().getErrorContainer().clearErrors();
      this.getDispatcherDto().setAction(this.getType());
      this.getDispatcherDto().setSource(this.getSession().getSourceSystem());
      this.getDispatcherDto().setStatus(DTOStatus.OK);

      QueryConsentDTO ic = new QueryConsentDTO();
      // addAll copies the current entries into the DTO's own list, so a later setQueries on the
      // token does not change the DTO. A null queries list makes addAll throw
      // NullPointerException.
      ic.getQueries().addAll(this.queries);

      this.getDispatcherDto().addDTO(DispatcherDto.DtoType.QUERY_CONSENT, ic);
   }

   public List<PolicyQueryDTO> getQueries()
   {
      return queries;
   }

   /**
    * isTokenValid and createDTO do not read this flag.
    */
   public boolean isUnknownStateIsConsideredAsDeclined()
   {
      return unknownStateIsConsideredAsDeclined;
   }

   public void setUnknownStateIsConsideredAsDeclined(boolean unknownStateIsConsideredAsDeclined)
   {
      this.unknownStateIsConsideredAsDeclined = unknownStateIsConsideredAsDeclined;
   }

   /**
    * The list given here is stored as is, not copied, and is the one both validation and createDTO
    * iterate.
    */
   public void setQueries(List<PolicyQueryDTO> queries)
   {
      this.queries = queries;
   }

   /**
    * @return the studyId
    */
   public String getStudyId()
   {
      return studyId;
   }

   /**
    * @param studyId
    *           the studyId to set
    */
   public void setStudyId(String studyId)
   {
      this.studyId = studyId;
   }

   /**
    * @return the studyName
    */
   public String getStudyName()
   {
      return studyName;
   }

   /**
    * @param studyName
    *           the studyName to set
    */
   public void setStudyName(String studyName)
   {
      this.studyName = studyName;
   }

   /**
    * @return the reason
    */
   public String getReason()
   {
      return reason;
   }

   /**
    * @param reason
    *           the reason to set
    */
   public void setReason(String reason)
   {
      this.reason = reason;
   }

   /**
    * @return the event
    */
   public String getEvent()
   {
      return event;
   }

   /**
    * @param event
    *           the event to set
    */
   public void setEvent(String event)
   {
      this.event = event;
   }
}
