/*
 * Wraps one congestion response: the optional CongestionVO plus a validity flag and a message.
 */
package com.fenrorex.safety_keeper.data.TrainLineConfusion;

public class LineConfusionModel
{

   /**
    * Stays null when the response has no congestionVO key.
    */
   private CongestionVO congestionVO;
   private String invalidMsg;
   /**
    * Boxed Boolean, so it is null until setIsValid is called.
    */
   private Boolean isValid;

   public CongestionVO getCongestionVO()
   {
      return this.congestionVO;
   }

   public String getInvalidMsg()
   {
      return this.invalidMsg;
   }

   public Boolean getIsValid()
   {
      return this.isValid;
   }

   public void setCongestionVO(CongestionVO congestionVO)
   {
      this.congestionVO = congestionVO;
   }

   public void setInvalidMsg(String invalidMsg)
   {
      this.invalidMsg = invalidMsg;
   }

   public void setIsValid(Boolean isValid)
   {
      this.isValid = isValid;
   }
}
