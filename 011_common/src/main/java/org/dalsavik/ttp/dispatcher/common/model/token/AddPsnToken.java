package org.dalsavik.ttp.dispatcher.common.model.token;

/**
 * token for list of addable PSNs.
 * 
 *
 */
public class AddPsnToken extends RequestPsnToken
{
   private static final long serialVersionUID = -2015063922248326492L;

   /**
    * Validation and DTOs come from RequestPsnToken. Only the type string "addPSN" differs.
    */
   public AddPsnToken()
   {
      super("addPSN");
   }
}
