package app.podium;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform gap answer for one station: the door positions towards the previous station and towards
 * the next one.
 */
public class PodiumResponse
{
   private boolean isValid;
   private String invalidMsg;
   private List<SpacingEntry> prevDirectionList = new ArrayList<>();
   private List<SpacingEntry> nextDirectionList = new ArrayList<>();

   public boolean isValid()
   {
      return isValid;
   }

   public void setIsValid(boolean isValid)
   {
      this.isValid = isValid;
   }

   public String getInvalidMsg()
   {
      return invalidMsg;
   }

   public void setInvalidMsg(String invalidMsg)
   {
      this.invalidMsg = invalidMsg;
   }

   public List<SpacingEntry> getPrevDirectionList()
   {
      return prevDirectionList;
   }

   public List<SpacingEntry> getNextDirectionList()
   {
      return nextDirectionList;
   }
}
