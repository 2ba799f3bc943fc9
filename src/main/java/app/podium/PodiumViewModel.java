/*
 * Fetches one station's platform gap table over HTTP on a worker thread, turns the JSON answer
 * into a PodiumResponse through readEntries, and publishes it through the LiveData that
 * getPodiumData exposes. Any exception during the fetch or parsing publishes null instead, so
 * observers must handle null.
 */
package app.podium;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the platform gap table of a station, the way TrainLineConfusionViewModel loads station
 * congestion. A failed request posts null.
 */
public class PodiumViewModel extends ViewModel
{

   /**
    * Written from the worker thread, so only postValue is used. If several loads overlap, the last
    * value posted wins.
    */
   private MutableLiveData<PodiumResponse> podiumLiveData = new MutableLiveData<>();

   public void loadPodiumData(String stationCd, String type)
   {
      // Each call gets its own one-thread executor. The shutdown below lets the submitted task
      // finish and then ends the thread. Two quick calls run in parallel and may post in either
      // order.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() ->
      {
         String urlStr = "https://api.transit.example/api/4600.do?stationCd=" + stationCd + "&type=" + type;
         StringBuilder response = new StringBuilder();
         HttpURLConnection con = null;

         try
         {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            // For an HTTP error status, getInputStream throws, so control goes to the catch and
            // null is posted.
            BufferedReader reader = new BufferedReader(
                  new InputStreamReader(con.getInputStream()));
            try
            {
               String line;
               while ((line = reader.readLine()) != null)
               {
                  response.append(line);
               }
            } finally
            {
               reader.close();
            }

            // Missing keys fall back to defaults: an absent list leaves the model's list empty,
            // invalidMsg becomes an empty string and isValid becomes false.
            JSONObject obj = new JSONObject(response.toString());
            PodiumResponse model = new PodiumResponse();
            readEntries(obj.optJSONArray("prevDirectionList"), model.getPrevDirectionList());
            readEntries(obj.optJSONArray("nextDirectionList"), model.getNextDirectionList());
            model.setInvalidMsg(obj.optString("invalidMsg"));
            model.setIsValid(obj.optBoolean("isValid"));

            podiumLiveData.postValue(model);
         } catch (Exception e)
         {
            e.printStackTrace();
            podiumLiveData.postValue(null);
         } finally
         {
            if (con != null)
            {
               con.disconnect();
            }
         }
      });
      executor.shutdown();
   }

   private void readEntries(JSONArray array, List<SpacingEntry> list)
   {
      if (array == null)
      {
         return;
      }
      for (int i = 0; i < array.length(); i++)
      {
         // A non-object element gives null here, so the next call throws and loadPodiumData posts
         // null for the whole answer. Missing ranks read as 0.
         JSONObject item = array.optJSONObject(i);
         SpacingEntry entry = new SpacingEntry();
         entry.setPosition(item.optString("position"));
         entry.setGapLevel(item.optString("gapLevel"));
         entry.setGapRank(item.optInt("gapRank"));
         entry.setHeightLevel(item.optString("heightLevel"));
         entry.setHeightRank(item.optInt("heightRank"));
         list.add(entry);
      }
   }

   public LiveData<PodiumResponse> getPodiumData()
   {
      return podiumLiveData;
   }
}
