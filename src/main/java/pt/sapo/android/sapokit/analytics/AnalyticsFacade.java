package pt.sapo.android.sapokit.analytics;

/**
 * Class for sending analytics events with a single method call (one per event).
 * <p>You can send extra AnalyticsAttributes to each event.
 * 
 */
public class AnalyticsFacade {

	private static final String TAG = "SapoAnalytics_AnalyticsFacade";
	/**
	 * Window passed to setCumulative for every cumulative event: 10 * 60 * 1000 = 600000 ms.
	 */
	private static final long CUMULATIVE_VALUE = 10 * 60 * 1000; //ten minutes in milliseconds
	
	//collects the attribute values used to build the event tag
	private static StringBuilder tagBuilder = new StringBuilder();
	
	/**
	 * Send a page view event.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendView(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendView", new AnalyticsMetric("page_view", 1), attributes);
	}
	
	/**
	 * Send a page view duration event.
	 * @param tracker tracker
	 * @param duration duration in milliseconds
	 * @param attributes optional attributes to be set
	 */
	protected static void sendViewDuration(Tracker tracker, long duration, AnalyticsAttribute... attributes) {
		// Only exactly zero is dropped. Negative durations are still sent as a gauge.
		if(duration == 0) {
			Log.w(TAG, "sendViewDuration() - View duration is 0. Not sending event.");
			return;
		}
		sendGaugeEvent(tracker, new AnalyticsMetric("page_view_duration", duration), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendSearch(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendSearchNews", new AnalyticsMetric("search", 1), attributes);
	}

	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendShare(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendShare", new AnalyticsMetric("share", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenBrowser(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenBrowser", new AnalyticsMetric("open_browser", 1), attributes);
	}
	
	/**
	 * Accumulative event for ESB.
	 * @param tracker tracker
	 * @param pageNumber number of the loaded page
	 * @param attributes optional attributes to be set
	 */
	protected static void sendPageLoad(Tracker tracker, int pageNumber, AnalyticsAttribute... attributes) {
		// Unlike the other events, the metric value is the page number instead of 1. For example,
		// page 3 is sent as page_load = 3.0.
		sendAbsoluteEvent(tracker, true, "sendPageLoad", new AnalyticsMetric("page_load", pageNumber), attributes);
	}

	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendHighlightViews(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendHighlightViews", new AnalyticsMetric("highlight_views", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickCover(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickCover", new AnalyticsMetric("click_cover", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickNews(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickNews", new AnalyticsMetric("click_news", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickPhoto(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickPhoto", new AnalyticsMetric("click_photo", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickVideo(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickVideo", new AnalyticsMetric("click_video", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickPhotoGallery(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickPhotoGallery", new AnalyticsMetric("click_photogallery", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickStock(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendClickStock", new AnalyticsMetric("click_stock", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendClickCurrencies(Tracker tracker, AnalyticsAttribute... attributes) {
		// This tag name differs from the method name. Renaming it changes the event tag that
		// cumulative events are grouped by.
		sendAbsoluteEvent(tracker, true, "sendClickCurrenciesOperation", new AnalyticsMetric("click_currencies_operation", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenCover(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenCover", new AnalyticsMetric("open_cover", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenNews(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenNews", new AnalyticsMetric("open_news", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenPhoto(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenPhoto", new AnalyticsMetric("open_photo", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenVideo(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenVideo", new AnalyticsMetric("open_video", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenPhotoGallery(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenPhotoGallery", new AnalyticsMetric("open_photogallery", 1), attributes);
	}
	
	/**
	 * Cumulative event for ESB.
	 * @param tracker tracker
	 * @param attributes optional attributes to be set
	 */
	protected static void sendOpenStock(Tracker tracker, AnalyticsAttribute... attributes) {
		sendAbsoluteEvent(tracker, true, "sendOpenStock", new AnalyticsMetric("open_stock", 1), attributes);
	}
	
	/**
	 * Every caller in this class passes setCumulative true, so absolute events always carry the
	 * ten-minute window and an event tag.
	 */
	private static void sendAbsoluteEvent(Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute... attributes) {
		sendGeneralEvent(MetricType.absolute, tracker, setCumulative, tagName, metric, attributes);
	}
	
	@SuppressWarnings("unused")
	private static void sendCounterEvent(Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute... attributes) {
		sendGeneralEvent(MetricType.counter, tracker, setCumulative, tagName, metric, attributes);
	}

	private static void sendGaugeEvent(Tracker tracker, AnalyticsMetric metric, AnalyticsAttribute... attributes) {
		// setCumulative is false, so no event tag is set and the timestamp tag name is not applied
		// to the event.
		sendGeneralEvent(MetricType.gauge, tracker, false, String.valueOf(System.currentTimeMillis()), metric, attributes);
	}
	
	/**
	 * A null tracker, metric or type logs a warning and sends nothing. Each attribute element is
	 * dereferenced, so the array must not hold nulls.
	 */
	private static void sendGeneralEvent(MetricType metricType, Tracker tracker, boolean setCumulative, String tagName, AnalyticsMetric metric, AnalyticsAttribute... attributes) {
		if(tracker == null || metric == null || metricType == null) {
			Log.w(TAG, "sendGeneralEvent() - Invalid values.");
			return;
		}
			
		Tracker.Builder builder = new Tracker.Builder(tracker);
		
		// The builder is static and shared. Clearing it stops values from the previous event
		// leaking into this tag.
		tagBuilder.setLength(0);
		
		for (AnalyticsAttribute attribute : attributes) {
			// Values are joined with no separator, in argument order. For example, sendShare with
			// values "home" and "42" gives the tag "sendSharehome42". The values ("a","bc") and
			// ("ab","c") give the same tag.
			tagBuilder.append(attribute.value);
			builder.addStringAttribute(attribute.name, attribute.value);
		}
		
		switch(metricType) {
		case absolute:
			builder.addMetricAbsolute(metric.name, metric.value);
			break;
		case counter:
			builder.addMetricCounter(metric.name, metric.value);
			break;
		case gauge:
			builder.addMetricGauge(metric.name, metric.value);
			break;
		}
		
		// The event tag is set only on cumulative events. The tag name prefixes the joined
		// attribute values.
		if(setCumulative) 
			builder.setCumulative(CUMULATIVE_VALUE).setEventTag(tagName+tagBuilder.toString());
		
		builder.register(tracker);
		
	}
	
	
	/**
	 * The value is a double, so an int page number or a long duration is widened when passed in.
	 */
	protected static class AnalyticsMetric {
		public String name;
		public double value;	    
	    
		public AnalyticsMetric(String name, double value) {
	        this.name = name;
	        this.value = value;
	    }
	}
	
	/**
	 * The value is used twice: as a string attribute and as part of the cumulative event tag.
	 */
	public static class AnalyticsAttribute {
		public String name;
		public String value;	    
	    
		public AnalyticsAttribute(String name, String value) {
	        this.name = name;
	        this.value = value;
	    }
	}
	
	/**
	 * The switch below handles each constant. A new constant without a case would be registered
	 * with no metric.
	 */
	private enum MetricType {
		absolute,
		counter,
		gauge
	}
}
