/*
 * Takes the server's UUID filter reply, stores the parsed UUID list through BeaconStore and tells
 * the repository whether loading worked. The repository gets true only when parsing and saving
 * both finish without an exception. An empty reply, invalid JSON or a failing save all report
 * false.
 */
package beacon.tts;

import android.content.Context;
import android.text.TextUtils;

import com.fennovik.lib.common.data.model.UuidVO;

import app.beacon.BeaconStore;

import org.json.JSONObject;

/**
 * 서버에서 조회한 UUID 필터링 데이터 응답을 저장하고
 * 결과를 콜백으로 전달함
 */
public class UuidResponseHandler implements HttpRequester.ResponseCallback
{
    /**
     * May be null, in which case the outcome is dropped after the list is saved.
     */
    public final StationRepository repository;
    public final Context           context;

    public UuidResponseHandler(StationRepository repository, Context context)
    {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public void onResponse(String result)
    {
        if(TextUtils.isEmpty(result))
        {
            if(null != repository)
            {
                repository.onUuidListLoaded(false);
            }
        }
        else 
        {
            UuidVO uuidVo = new UuidVO();
            try
            {
                uuidVo.importFromJson(new JSONObject(result));
                BeaconStore.saveUuidFilter(context, uuidVo.getUuidList());
                if(null != repository)
                {
                    repository.onUuidListLoaded(true);
                }
            } 
            catch(Exception e)
            {
                if(null != repository)
                {
                    repository.onUuidListLoaded(false);
                }
            }
        }
    }
}
