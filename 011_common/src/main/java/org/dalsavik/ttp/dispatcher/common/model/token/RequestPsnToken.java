package org.dalsavik.ttp.dispatcher.common.model.token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DTOStatus;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.HierarchicalPsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;

/**
 * abstract token used for generating list of PSNs. scope: study
 * 
 *
 */
public abstract class RequestPsnToken extends Token
{
   /**
    * Base token for PSN requests. It holds a list of PsnRequest entries together with study,
    * reason and event data.
    */
   private static final long serialVersionUID = -2193417819400291608L;

   /**
    * PsnRequest is an inner, non-static class, so each instance holds a reference to its token and
    * must be created through one, as token.new PsnRequest().
    */
   public class PsnRequest implements Serializable
   {
      private String sourceDomain;
      private String targetDomain;
      private String targetId;
      private String sourceId;
      private String tempId;
      private CommonErrorCode errCode;

      public PsnRequest()
      {
         // errCode starts as NONE, never null.
         errCode = CommonErrorCode.NONE;
      }

      public boolean isValid()
      {
         // targetId and tempId are optional. Only the source domain, target domain and source id
         // must be non-empty.
         return StringUtils.isNotEmpty(sourceDomain) &&
            StringUtils.isNotEmpty(targetDomain) &&
            StringUtils.isNotEmpty(sourceId);
      }

      /**
       * @return the sourceDomain
       */
      public String getSourceDomain()
      {
         return sourceDomain;
      }

      /**
       * @param sourceDomain
       *          the sourceDomain to set
       */
      public void setSourceDomain(String sourceDomain)
      {
         this.sourceDomain = sourceDomain;
      }

      /**
       * @return the targetDomain
       */
      public String getTargetDomain()
      {
         return targetDomain;
      }

      /**
       * @param targetDomain
       *          the targetDomain to set
       */
      public void setTargetDomain(String targetDomain)
      {
         this.targetDomain = targetDomain;
      }

      /**
       * @return the targetId
       */
      public String getTargetId()
      {
         return targetId;
      }

      /**
       * @param targetId
       *          the targetId to set
       */
      public void setTargetId(String targetId)
      {
         this.targetId = targetId;
      }

      /**
       * @return the sourceId
       */
      public String getSourceId()
      {
         return sourceId;
      }

      /**
       * @param sourceId
       *          the sourceId to set
       */
      public void setSourceId(String sourceId)
      {
         this.sourceId = sourceId;
      }

      /**
       * @return the tempId
       */
      public String getTempId()
      {
         return tempId;
      }

      /**
       * @param tempId
       *          the tempId to set
       */
      public void setTempId(String tempId)
      {
         this.tempId = tempId;
      }

      /**
       * @return the errCode
       */
      public CommonErrorCode getErrCode()
      {
         return errCode;
      }

      /**
       * @param errCode
       *          the errCode to set
       */
      public void setErrCode(CommonErrorCode errCode)
      {
         this.errCode = errCode;
      }

   }

   /* attributes */
   List<PsnRequest> queries;
   private String studyId;
   private String studyName;
   private String reason;
   private String event;
   private PsnAction method;
   /**
    * Both constructors start with init true, which skips the per-request checks in isTokenValid.
    */
   private boolean init;

   public RequestPsnToken()
   {
      super("requestPSN");
      this.queries = new ArrayList<PsnRequest>();
      this.init = true;
   }

   /**
    * @param type
    */
   public RequestPsnToken(String type)
   {
      super(type);
      this.queries = new ArrayList<PsnRequest>();
      this.init = true;
   }

   @Override
   protected boolean isTokenValid() throws ValidationException
   {
      boolean isValid = true;
      if (!init)
      {
         for (PsnRequest d : queries)
         {
            // The non-short-circuit &= runs every request's isValid even after one fails. A single
            // invalid request makes the token invalid, and an empty list passes.
            isValid &= d.isValid();
         }
      }
      // event, reason, studyId and studyName are required whether init is true or not.
      isValid &= StringUtils.isNotEmpty(this.getEvent()) &&
         StringUtils.isNotEmpty(this.getReason()) &&
         StringUtils.isNotEmpty(this.getStudyId()) &&
         StringUtils.isNotEmpty(this.getStudyName());
      return isValid;
   }

   @Override
   public void createDTO() throws ValidationException
   {
      this.getDispatcherDto().getErrorContainer().clearErrors();
      this.getDispatcherDto().setAction(this.getType());
      this.getDispatcherDto().setSource(this.getSession().getSourceSystem());
      this.getDispatcherDto().setStatus(DTOStatus.OK);

      // The forward and reverse results get separate instances, so entries written to one do not
      // appear in the other.
      HierarchicalPsnDTO psn = new HierarchicalPsnDTO();
      this.getDispatcherDto().addDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN, psn);
      HierarchicalPsnDTO reverse = new HierarchicalPsnDTO();
      this.getDispatcherDto().addDTO(DispatcherDto.DtoType.HIERARCHICAL_PSN_REVERSE, reverse);
   }

   public List<PsnRequest> getQueries()
   {
      return queries;
   }

   /**
    * Stores the given list without copying it. A null list makes isTokenValid throw once init is
    * false.
    */
   public void setQueries(List<PsnRequest> queries)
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

   /**
    * @return the method
    */
   public PsnAction getMethod()
   {
      return method;
   }

   /**
    * @param method
    *           the method to set
    */
   public void setMethod(PsnAction method)
   {
      this.method = method;
   }

   /**
    * @return the init
    */
   public boolean isInit()
   {
      return init;
   }

   /**
    * @param init
    *           the init to set
    */
   public void setInit(boolean init)
   {
      this.init = init;
   }

}
