/*
 * Times steps per thread. initAndStartLocal starts a StopWatch and stores it with a log level
 * under an id. A later stopAndPrintLocal on the same thread, with that id, stops the watch,
 * removes it and logs its short summary at the stored level.
 */
package com.lc.ibps.base.core.monitor;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.data.util.Pair;
import org.springframework.util.StopWatch;

/**
 * 线程内按ID保存的计时器，停止时按启动时的日志级别输出耗时
 */
public class StopWatchUtil {
	private static Logger logger = LoggerFactory.getLogger(StopWatchUtil.class);

	/**
	 * Thread-local, so a watch started on one thread can only be stopped and logged on that
	 * thread.
	 */
	private static final ThreadLocal<Map<String, Pair<StopWatch, Level>>> LOCAL = ThreadLocal.withInitial(HashMap::new);

	/**
	 * @param id
	 *            计时器键
	 * @param level
	 *            输出级别
	 * @param taskName
	 *            任务名
	 * @param watchId
	 *            计时器名称
	 */
	public static void initAndStartLocal(String id, Level level, String taskName, String watchId) {
		StopWatch stopWatch = new StopWatch(watchId);
		stopWatch.start(taskName);
		LOCAL.get().put(id, Pair.of(stopWatch, level));
	}

	public static void stopAndPrintLocal(String id, String step) {
		// Removing on read keeps the map from growing, and an unknown or already handled id simply
		// returns.
		Pair<StopWatch, Level> local = LOCAL.get().remove(id);
		if (local == null) {
			return;
		}
		StopWatch stopWatch = local.getFirst();
		if (stopWatch.isRunning()) {
			stopWatch.stop();
		}
		if (logger.isEnabledForLevel(local.getSecond())) {
			logger.atLevel(local.getSecond()).log("{} => {}", step, stopWatch.shortSummary());
		}
	}
}
