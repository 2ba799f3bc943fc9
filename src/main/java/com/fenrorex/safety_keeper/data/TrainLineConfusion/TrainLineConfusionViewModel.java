/*
 * Fetches congestion data for a station over HTTP on a background thread and publishes the parsed
 * result through LiveData. Callers start a request with fetchTrainLineConfusion. Observers of
 * getLineConfusionLiveData receive a LineConfusionModel on success, or null on any failure.
 */
package com.fenrorex.safety_keeper.data.TrainLineConfusion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TrainLineConfusionViewModel extends ViewModel
{

   private MutableLiveData<LineConfusionModel> lineConfusionLiveData = new MutableLiveData<>();

   public void fetchTrainLineConfusion(String stationCd)
   {
      // Creates a new single-thread executor per call. The shutdown below lets the queued task
      // finish and then ends the thread, so overlapping calls run in parallel and may post results
      // out of order.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(() ->
      {
         String urlStr = "https://api.transit.example/api/4500.do?stationCd=" + stationCd;
         StringBuilder response = new StringBuilder();
         HttpURLConnection con = null;

         try
         {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(
                  new InputStreamReader(con.getInputStream()));
            try
            {
               String line;
               // readLine strips line breaks, so the body is joined into one string with no
               // separators.
               while ((line = reader.readLine()) != null)
               {
                  response.append(line);
               }
            } finally
            {
               reader.close();
            }

            JSONObject obj = new JSONObject(response.toString());
            LineConfusionModel model = new LineConfusionModel();

            if (obj.has("congestionVO"))
            {
               JSONObject congestionObj = obj.getJSONObject("congestionVO");
               CongestionVO congestionVO = new CongestionVO();

               // optString returns an empty string for a missing key, so these fields are non-null
               // once the object exists.
               congestionVO.setStatusCD(congestionObj.optString("statusCd"));
               congestionVO.setStatusNm(congestionObj.optString("statusNm"));
               congestionVO.setColor(congestionObj.optString("color"));

               model.setCongestionVO(congestionVO);
            }

            model.setInvalidMsg(obj.optString("invalidMsg"));
            // optBoolean yields false when the key is absent or not a boolean, so such a response
            // reads as invalid.
            model.setIsValid(obj.optBoolean("isValid"));

            // Uses postValue because this runs off the main thread. If several posts land before
            // the main thread runs, observers see only the latest one.
            lineConfusionLiveData.postValue(model);
         } catch (Exception e)
         {
            e.printStackTrace();
            // Any failure, such as an HTTP error status that makes getInputStream throw or
            // malformed JSON, posts null instead of a model.
            lineConfusionLiveData.postValue(null);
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

   public LiveData<LineConfusionModel> getLineConfusionLiveData()
   {
      return lineConfusionLiveData;
   }
}
