package app.podium;

/**
 * Platform gap at one door position ("100-1" style). gapLevel and heightLevel are the words the
 * screen shows (좁음/보통/넓음, 낮음/보통/높음); the ranks order entries within a level.
 */
public class SpacingEntry
{
   private String position;
   private String gapLevel;
   private int gapRank;
   private String heightLevel;
   private int heightRank;

   public String getPosition()
   {
      return position;
   }

   public void setPosition(String position)
   {
      this.position = position;
   }

   public String getGapLevel()
   {
      return gapLevel;
   }

   public void setGapLevel(String gapLevel)
   {
      this.gapLevel = gapLevel;
   }

   public int getGapRank()
   {
      return gapRank;
   }

   public void setGapRank(int gapRank)
   {
      this.gapRank = gapRank;
   }

   public String getHeightLevel()
   {
      return heightLevel;
   }

   public void setHeightLevel(String heightLevel)
   {
      this.heightLevel = heightLevel;
   }

   public int getHeightRank()
   {
      return heightRank;
   }

   public void setHeightRank(int heightRank)
   {
      this.heightRank = heightRank;
   }
}
