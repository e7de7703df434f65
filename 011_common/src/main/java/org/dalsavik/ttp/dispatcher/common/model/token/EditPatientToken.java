package org.dalsavik.ttp.dispatcher.common.model.token;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;

/**
 * Token for editing a patient. It builds the same MPI and PSN-sequence dtos as AddPatientToken,
 * without the consent containers, and also carries reason, event, idType and idString.
 */
public class EditPatientToken extends Token
{
  private static final long serialVersionUID = 8170951005421798038L;
  private String studyName;
  private String studyId;
  private String studyShortname;
  private String locationName;
  private String locationId;
  private String reason;
  private String idType;
  private String idString;
  private String event;
  private Person person;

  public EditPatientToken()
  {
    super("editPatient");
  }

  @Override
  public String toString()
  {
    // person is left out of this text. Fields that are null print as "null".
    StringBuffer buf = new StringBuffer();
    buf.append("id: " + super.getUID());
    buf.append(", studyId: " + this.studyId);
    buf.append(", studyName: " + this.studyName);
    buf.append(", studyShortName: " + this.studyShortname);
    buf.append(", locationId: " + this.locationId);
    buf.append(", locationName: " + this.locationName);
    buf.append(", reason: " + this.reason);
    buf.append(", event: " + this.event);
    buf.append(", idString: " + this.idString);
    buf.append(", idType: " + this.idType);
    return buf.toString();
  }

  @Override
  protected boolean isTokenValid() throws ValidationException
  {

    // reason, event, idType, idString, studyShortname and person are not part of this check. Only
    // the study, the location and the redirect must be non-empty.
    return !StringUtils.isEmpty(studyId) &&
      !StringUtils.isEmpty(studyName) &&
      !StringUtils.isEmpty(locationId) &&
      !StringUtils.isEmpty(locationName) &&
      !StringUtils.isEmpty(getRedirect());
  }

  @Override
  public void createDTO() throws ValidationException
  {
    // Errors are cleared and the status is reset to OK first, so state from an earlier call on the
    // same dispatcher dto does not remain.
    this.getDispatcherDto().getErrorContainer().clearErrors();
    this.getDispatcherDto().setAction(this.getType());
    this.getDispatcherDto().setSource(this.getSession().getSourceSystem());
    this.getDispatcherDto().setStatus(DTOStatus.OK);

    // The MPI dto is built from person, which validation never checks.
    MpiDTO mpi = new MpiDTO(this.person);
    this.getDispatcherDto().addDTO(DispatcherDto.DtoType.MPI, mpi);

    // The sequence is registered with no start value and no target value, so getReturnValue on it
    // throws until a target is set.
    SequencePsnDTO psnSeq = new SequencePsnDTO();
    this.getDispatcherDto().addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, psnSeq);

  }

  public HierarchicalPsnDTO getPsnDto()
  {
    // createDTO registers no HIERARCHICAL_PSN entry, so this returns only an entry that other code
    // has stored under that key.
    return this.getDispatcherDto().getDTOGeneric(DispatcherDto.DtoType.HIERARCHICAL_PSN);
  }

 public MpiDTO getRequestMpiDto()
 {
 return this.getDispatcherDto().getDTOGeneric(DispatcherDto.DtoType.MPI);
 }

/**
 * @return the studyName
 */
public String getStudyName()
{
  return this.studyName;
}

/**
 * @param studyName
 *          the studyName to set
 */
public void setStudyName(String studyName)
{
  this.studyName = studyName;
}

/**
 * @return the studyId
 */
public String getStudyId()
{
  return this.studyId;
}

/**
 * @param studyId
 *          the studyId to set
 */
public void setStudyId(String studyId)
{
  this.studyId = studyId;
}

/**
 * @return the studyShortname
 */
public String getStudyShortname()
{
  return this.studyShortname;
}

/**
 * @param studyShortname
 *          the studyShortname to set
 */
public void setStudyShortname(String studyShortname)
{
  this.studyShortname = studyShortname;
}

/**
 * @return the locationName
 */
public String getLocationName()
{
  return this.locationName;
}

/**
 * @param locationName
 *          the locationName to set
 */
public void setLocationName(String locationName)
{
  this.locationName = locationName;
}

/**
 * @return the locationId
 */
public String getLocationId()
{
  return this.locationId;
}

/**
 * @param locationId
 *          the locationId to set
 */
public void setLocationId(String locationId)
{
  this.locationId = locationId;
}

/**
 * @return the person
 */
public Person getPerson()
{
  return this.person;
}

/**
 * @param person
 *          the person to set
 */
public void setPerson(Person person)
{
  this.person = person;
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
 *          the reason to set
 */
public void setReason(String reason)
{
  this.reason = reason;
}

/**
 * @return the idType
 */
public String getIdType()
{
  return idType;
}

/**
 * @param idType
 *          the idType to set
 */
public void setIdType(String idType)
{
  this.idType = idType;
}

/**
 * @return the idString
 */
public String getIdString()
{
  return idString;
}

/**
 * @param idString
 *          the idString to set
 */
public void setIdString(String idString)
{
  this.idString = idString;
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
 *          the event to set
 */
public void setEvent(String event)
{
  this.event = event;
}

}
