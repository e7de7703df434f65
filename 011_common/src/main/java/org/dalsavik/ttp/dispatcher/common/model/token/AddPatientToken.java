/*
 * Defines an "addPatient" token that carries study, location, consent and person data.
 * isTokenValid requires the study id and name, the location id and name, and a redirect. createDTO
 * resets the shared dispatcher DTO: it clears its errors, sets action, source and OK status, then
 * registers DTOs under their DtoType keys. These are an MPI DTO built from the person, plus an
 * empty sequence PSN DTO, add-consent DTO, check-consent DTO and two empty consent lists. The
 * getters getPsnDto and getRequestMpiDto read back entries by key. createDTO stores nothing under
 * HIERARCHICAL_PSN.
 */
package org.dalsavik.ttp.dispatcher.common.model.token;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.CheckConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;

public class AddPatientToken extends Token {
   private static final long serialVersionUID = 8170951005421798038L;
   private String studyName;
   private String studyId;
   private String studyShortname;
   private String locationName;
   private String locationId;
   private Consent consent;
   private Person person;

   public AddPatientToken() {
      super("addPatient");
   }

   @Override
   protected boolean isTokenValid() throws ValidationException {
      // StringUtils.isEmpty treats both null and "" as empty. The study short name, consent and
      // person are not checked.
      return !StringUtils.isEmpty(studyId) && !StringUtils.isEmpty(studyName)
            && !StringUtils.isEmpty(locationId) && !StringUtils.isEmpty(locationName)
            && !StringUtils.isEmpty(getRedirect());
   }

   @Override
   public void createDTO() throws ValidationException {
      // Errors are cleared first so that errors from an earlier pass over the same dispatcher DTO
      // do not carry into this one.
      getDispatcherDto().getErrorContainer().clearErrors();
      getDispatcherDto().setAction(getType());
      getDispatcherDto().setSource(this.getSession().getSourceSystem());
      getDispatcherDto().setStatus(DTOStatus.OK);

      // The MPI DTO is built from the person held when createDTO runs, so setPerson must come
      // before this call.
      MpiDTO mpi = new MpiDTO(person);
      getDispatcherDto().addDTO(DispatcherDto.DtoType.MPI, mpi);

      // The no-argument constructor leaves the start value unset, with generate true and completed
      // false.
      SequencePsnDTO psnSeq = new SequencePsnDTO();
      getDispatcherDto().addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, psnSeq);
      AddConsentDTO consent = new AddConsentDTO();
      getDispatcherDto().addDTO(DispatcherDto.DtoType.ADD_CONSENT, consent);
      CheckConsentDTO cConsent = new CheckConsentDTO(null);
      getDispatcherDto().addDTO(DispatcherDto.DtoType.CHECK_CONSENT, cConsent);

      // The empty lists are registered now so later steps can add consent entries to them by key.
      List<AddConsentDTO> addConsentList = new ArrayList<AddConsentDTO>();
      getDispatcherDto().addDTO(DispatcherDto.DtoType.ADD_CONSENT_LIST, addConsentList);
      List<CheckConsentDTO> checkConsentList = new ArrayList<CheckConsentDTO>();
      getDispatcherDto().addDTO(DispatcherDto.DtoType.CHECK_CONSENT_LIST, checkConsentList);
   }

   public HierarchicalPsnDTO getPsnDto() {
      return getDispatcherDto().getDTOGeneric(DispatcherDto.DtoType.HIERARCHICAL_PSN);
   }

   public MpiDTO getRequestMpiDto() {
      return getDispatcherDto().getDTOGeneric(DispatcherDto.DtoType.MPI);
   }

   public String getStudyName() {
      return studyName;
   }

   public void setStudyName(String studyName) {
      this.studyName = studyName;
   }

   public String getStudyId() {
      return studyId;
   }

   public void setStudyId(String studyId) {
      this.studyId = studyId;
   }

   public String getStudyShortname() {
      return studyShortname;
   }

   public void setStudyShortname(String studyShortname) {
      this.studyShortname = studyShortname;
   }

   public String getLocationName() {
      return locationName;
   }

   public void setLocationName(String locationName) {
      this.locationName = locationName;
   }

   public String getLocationId() {
      return locationId;
   }

   public void setLocationId(String locationId) {
      this.locationId = locationId;
   }

   public Consent getConsent() {
      return consent;
   }

   public void setConsent(Consent consent) {
      this.consent = consent;
   }

   public Person getPerson() {
      return person;
   }

   public void setPerson(Person person) {
      this.person = person;
   }
}
