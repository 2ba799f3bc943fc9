package com.fenrorex.safety_keeper.data.TrainLineConfusion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class TrainLineConfusionViewModel extends ViewModel
{

   private MutableLiveData<LineConfusionModel> lineConfusionLiveData = new MutableLiveData<>();

   /**
    * Each call runs on its own new single-thread executor, so calls can overlap and their results
    * may arrive in any order.
    */
   public void fetchTrainLineConfusion(String stationCd)
   {
      Executors.newSingleThreadExecutor().execute(() ->
      {
         String urlStr = "https://api.transit.example/api/4500.do?stationCd=" + stationCd;
         StringBuilder response = new StringBuilder();

         try
         {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(
                  new InputStreamReader(con.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
               // Lines are joined without separators, which does not change how the JSON parses.
               response.append(line);
            }
            reader.close();

            JSONObject obj = new JSONObject(response.toString());
            LineConfusionModel model = new LineConfusionModel();

            if (obj.has("congestionVO"))
            {
               JSONObject congestionObj = obj.getJSONObject("congestionVO");
               CongestionVO congestionVO = new CongestionVO();

               congestionVO.setStatusCD(congestionObj.optString("statusCd"));
               congestionVO.setStatusNm(congestionObj.optString("statusNm"));
               congestionVO.setColor(congestionObj.optString("color"));

               model.setCongestionVO(congestionVO);
            }

            model.setInvalidMsg(obj.optString("invalidMsg"));
            model.setIsValid(obj.optBoolean("isValid"));

            // postValue is used because this runs off the main thread; observers receive the model
            // later on the main thread.
            lineConfusionLiveData.postValue(model);
         } catch (Exception e)
         {
            e.printStackTrace();
            lineConfusionLiveData.postValue(null);
         }
      });
   }

   public LiveData<LineConfusionModel> getLineConfusionLiveData()
   {
      return lineConfusionLiveData;
   }
}
