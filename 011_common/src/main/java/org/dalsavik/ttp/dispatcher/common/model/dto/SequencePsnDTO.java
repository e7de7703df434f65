package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.SortedMap;
import java.util.TreeMap;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;

/**
 * DTO for holding a list of original input request, interim values and the psn value
 *
 */
public class SequencePsnDTO implements Serializable
{

   private static final long serialVersionUID = -3649117701624292859L;

   /**
    * The TreeMap keeps stages sorted by index, so lastKey is the highest index, not the stage
    * added most recently.
    */
   private TreeMap<Integer, PsnDTO> domainPSNs;
   private String startValue;
   private boolean reversePSN;
   private boolean generate;
   private boolean completed;
   private TargetValue targetValue;

   /**
    * derives the return value from {@linkplain TargetValue}
    * 
    * @see TargetValue
    */
   public String getReturnValue()
   {
      // If targetValue was never set, this switch on a null enum throws NullPointerException.
      switch (targetValue)
      {
         case LAST_PSN:
            // getLastPSN throws NoSuchElementException when no domain has been added.
            return getLastPSN().getPsn();
         case LAST_ORIGINAL_VALUE:
            return getLastPSN().getOrigValue();
         case PREVIOUS_ORIGINAL_VALUE:
            if (domainPSNs.size() > 1)
            {
               // "Previous" means lastKey minus one, so indices must be contiguous. With keys 0, 1
               // and 3 this looks up 2, gets null and fails on getOrigValue.
               return getPSN(domainPSNs.lastKey() - 1).getOrigValue();
            }
            else
            {
               throw new IllegalArgumentException("There are not enough elements to get a previous value");
            }
         case PREVIOUS_PSN:
            if (domainPSNs.size() > 1)
            {
               return getPSN(domainPSNs.lastKey() - 1).getPsn();
            }
            else
            {
               throw new IllegalArgumentException("There are not enough elements to get a previous value");
            }
         default:
            throw new IllegalArgumentException("Could not determine a correct returnType");
      }
   }

   /**
    * Defaults are not reversed, generate on and not completed. startValue and targetValue stay
    * null.
    */
   public SequencePsnDTO()
   {
      domainPSNs = new TreeMap<Integer, PsnDTO>();
      reversePSN = false;
      generate = true;
      completed = false;
   }

   /**
    * new sequence psn dto with startvalue
    * 
    * @param start
    *           the original input value
    * @see #addDomain(String, int, SourceValue, PsnAction, DomainValue)
    */
   public SequencePsnDTO(String start)
   {
      this.domainPSNs = new TreeMap<Integer, PsnDTO>();
      this.reversePSN = false;
      this.startValue = start;
      this.generate = true;
      this.completed = false;
   }

   /**
    * add domain to process data stage
    * 
    * @param domain
    *           domain involved.
    * @param index
    *           index of stage was added.
    * @param sourceValue
    *           source of input value as defined by {@linkplain SourceValue}
    * @param action
    *           action for the dependent result passed in domainValue.
    * @param domainValue
    *           value passed to the request.
    * @return the added {@linkplain PsnDTO}
    */
   public PsnDTO addDomain(String domain, int index, SourceValue sourceValue, PsnAction action, DomainValue domainValue)
         throws DispatcherException
   {
      // The PSN value starts as an empty string.
      PsnDTO dto = new PsnDTO(domain, "", sourceValue, action, domainValue);
      // Adding at an index that is already used replaces the earlier stage.
      domainPSNs.put(index, dto);
      return dto;
   }

   /**
    * returns a {@linkplain PsnDTO} at given index
    * 
    * @param index
    *           index of psn dto
    * @return {@linkplain PsnDTO}
    */
   public PsnDTO getPSN(Integer index)
   {
      return domainPSNs.get(index);
   }

   /**
    * search for a domain name in the list of {@linkplain PsnDTO}. Returns null if not found.
    * 
    * @param domain
    *           domain name
    * @return {@linkplain PsnDTO} or null
    */
   public PsnDTO getPSNByDomain(String domain)
   {
      // Returns the first match in index order. Domain names are compared ignoring case.
      for (Integer index : domainPSNs.keySet())
      {
         if (domainPSNs.get(index).getDomain().equalsIgnoreCase(domain))
         {
            return domainPSNs.get(index);
         }
      }
      return null;
   }

   public String getStartValue()
   {
      return startValue;
   }

   public void setStartValue(String startValue)
   {
      this.startValue = startValue;
   }

   /**
    * Returns the live map, so changes made by callers show up here.
    */
   public SortedMap<Integer, PsnDTO> getDomainPSNs()
   {
      return domainPSNs;
   }

   /**
    * Throws NoSuchElementException when the map is empty.
    */
   public PsnDTO getLastPSN()
   {
      return domainPSNs.get(domainPSNs.lastKey());
   }

   public boolean isCompleted()
   {
      return completed;
   }

   public void setCompleted(boolean completed)
   {
      this.completed = completed;
   }

   public TargetValue getTargetValue()
   {
      return targetValue;
   }

   public void setTargetValue(TargetValue targetValue)
   {
      this.targetValue = targetValue;
   }
}
