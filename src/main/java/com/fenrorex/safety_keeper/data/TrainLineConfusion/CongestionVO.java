/*
 * Plain holder for one congestion reading (status code, status name and color), filled field by
 * field from the congestionVO JSON object in TrainLineConfusionViewModel.
 */
package com.fenrorex.safety_keeper.data.TrainLineConfusion;

public class CongestionVO
{

   private String color;
   private String statusCd;
   private String statusNm;

   public String getColor()
   {
      return this.color;
   }

   public String getStatusCD()
   {
      return this.statusCd;
   }

   public String getStatusNm()
   {
      return this.statusNm;
   }

   public void setColor(String color)
   {
      this.color = color;
   }

   public void setStatusCD(String statusCd)
   {
      this.statusCd = statusCd;
   }

   public void setStatusNm(String statusNm)
   {
      this.statusNm = statusNm;
   }
}
