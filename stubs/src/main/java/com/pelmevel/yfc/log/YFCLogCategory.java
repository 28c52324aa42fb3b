/** Stand-in for the platform's YFCLogCategory: a named logger writing to System.err at the level set by yfs.log.level. */
package com.pelmevel.yfc.log;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.pelmevel.yfs.core.YFSSystem;

public class YFCLogCategory {

	/** Levels from the most detailed; a message shows when its level is at or above the setting. */
	private static final String[] LEVELS = { "verbose", "sqldebug", "debug", "timer", "info", "warn", "error" };
	private static final int VERBOSE = 0;
	private static final int SQLDEBUG = 1;
	private static final int DEBUG = 2;
	private static final int TIMER = 3;
	private static final int INFO = 4;
	private static final int WARN = 5;
	private static final int ERROR = 6;

	public static final String LEVEL_PROPERTY = "yfs.log.level";
	private static final String DEFAULT_LEVEL = "warn";

	private static final Map<String, YFCLogCategory> CATEGORIES = new ConcurrentHashMap<String, YFCLogCategory>();

	/** Start times of running timers, per thread, by category and timer name. */
	private static final ThreadLocal<Map<String, Deque<Long>>> TIMERS = ThreadLocal.withInitial(HashMap::new);

	private final String name;

	private YFCLogCategory(String name) {
		this.name = name;
	}

	public static YFCLogCategory instance(Class<?> clazz) {
		return instance(clazz.getName());
	}

	public static YFCLogCategory instance(String name) {
		return CATEGORIES.computeIfAbsent(name, YFCLogCategory::new);
	}

	private static int currentLevel() {
		String level = YFSSystem.getProperty(LEVEL_PROPERTY);
		if (level == null || level.trim().length() == 0) {
			level = DEFAULT_LEVEL;
		}
		level = level.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].equals(level)) {
				return i;
			}
		}
		return WARN;
	}

	private static boolean enabled(int level) {
		return level >= currentLevel();
	}

	private void log(int level, Object message, Throwable t) {
		if (!enabled(level)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append(time).append(' ').append(LEVELS[level].toUpperCase(Locale.ROOT)).append(" [")
				.append(Thread.currentThread().getName()).append("] ").append(name).append(": ")
				.append(message);
		synchronized (System.err) {
			System.err.println(sb);
			if (t != null) {
				t.printStackTrace(System.err);
			}
		}
	}

	public boolean isVerboseEnabled() {
		return enabled(VERBOSE);
	}

	public boolean isSqldebugEnabled() {
		return enabled(SQLDEBUG);
	}

	public boolean isDebugEnabled() {
		return enabled(DEBUG);
	}

	public void verbose(Object message) {
		log(VERBOSE, message, null);
	}

	public void sqldebug(Object message) {
		log(SQLDEBUG, message, null);
	}

	public void debug(Object message) {
		log(DEBUG, message, null);
	}

	/** String.format semantics. */
	public void debug(String format, Object... args) {
		if (enabled(DEBUG)) {
			log(DEBUG, String.format(format, args), null);
		}
	}

	public void info(Object message) {
		log(INFO, message, null);
	}

	public void warn(Object message) {
		log(WARN, message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Object message) {
		log(ERROR, message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Throwable t) {
		log(ERROR, t, t);
	}

	public void error(String message, Throwable t) {
		log(ERROR, message, t);
	}

	public void beginTimer(String timer) {
		TIMERS.get().computeIfAbsent(name + "#" + timer, k -> new ArrayDeque<Long>()).push(System.nanoTime());
	}

	/** Logs the time since the matching beginTimer at the timer level. */
	public void endTimer(String timer) {
		Map<String, Deque<Long>> timers = TIMERS.get();
		String key = name + "#" + timer;
		Deque<Long> starts = timers.get(key);
		if (starts == null || starts.isEmpty()) {
			return;
		}
		long start = starts.pop();
		if (starts.isEmpty()) {
			timers.remove(key);
		}
		if (enabled(TIMER)) {
			log(TIMER, timer + " took " + ((System.nanoTime() - start) / 1000000L) + " ms", null);
		}
	}
}
