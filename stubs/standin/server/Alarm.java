package standin.server;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Part of the stand-in for the app's outside hosts (StandInServer).
 * The arrival alarm registered with 1040: while the train runs towards the alarm station the
 * server pushes USER_ARRIVE one station before and at a transfer station, and USER_ARRIVE_END at
 * the destination, at the times the timetable gives; 1060 cancels it.
 */
public class Alarm {

	public static class Job {
		Timer timer = new Timer(true);
	}

	public static void schedule(Api api, String regId, Data.Trip t, Data.Station target, boolean transfer) throws Exception {
		cancel(api, regId);
		Job job = new Job();
		api.alarms.put(regId, job);
		Data d = api.d;
		double arrive = t.start + d.offset(target, t.dir);
		Data.Station before = d.next(target, 1 - t.dir);
		if (before != null && d.offset(before, t.dir) >= d.offset(d.origin(t.line, t.dir), t.dir)) {
			double at = t.start + d.offset(before, t.dir);
			at(api, job, at, api.push("USER_ARRIVE", "하차 알림", "다음역은 " + target.name + "역입니다. 내리실 준비를 하세요."), false);
		}
		if (transfer) {
			at(api, job, arrive, api.push("USER_ARRIVE", "환승 알림", "이번역은 환승역인 " + target.name + "역입니다. 갈아타실 준비를 하세요."), true);
		} else {
			at(api, job, arrive, api.push("USER_ARRIVE_END", "하차 알림", "이번역은 " + target.name + "역입니다. 하차 알림을 종료합니다."), true);
		}
	}

	static void at(final Api api, final Job job, double minute, final org.json.JSONObject message, final boolean last) {
		long delay = Math.max(0, (long) ((minute - Data.now()) * Long.getLong("standin.minute.ms", 60000L)));
		job.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Push.send(api, message);
				if (last) job.timer.cancel();
			}
		}, delay);
	}

	public static void cancel(Api api, String regId) {
		Job job = api.alarms.remove(regId);
		if (job != null) job.timer.cancel();
	}
}
