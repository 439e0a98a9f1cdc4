/*
 * Collects one analytics event, with header fields set one at a time, attributes in three maps
 * keyed by name, and metrics in a list, and toJson turns them into one JSON object. The session
 * fields, eventTag and cumulative are reached only through getters and setters and are not written
 * by toJson. A JSONException while building is rethrown as SapoKitException, so callers handle one
 * checked exception.
 */
package pt.sapo.android.sapokit.analytics.saobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.exception.SapoKitException;

/**
 * One analytics event: its header, its string, distinct and list attributes, and its metrics.
 */
public class Event {

	private String type;
	private long timestamp;
	private String domain;
	/**
	 * A boxed Integer so it can stay null; org.json drops a key whose value is put as null, so an
	 * unset version, type, domain or session id is left out of the JSON.
	 */
	private Integer version;
	private String sessionId;
	private boolean startSession;
	/** In seconds. */
	private int lastSessionDuration;
	/** Key of the event in the tracker's pending map; 0 while unset. */
	private int eventTag;
	/** In milliseconds. */
	private long cumulative;

	/**
	 * Adding the same name twice keeps only the later value.
	 */
	private Map<String, String> stringAttributes = new LinkedHashMap<String, String>();
	private Map<String, String> distinctAttributes = new LinkedHashMap<String, String>();
	private Map<String, String[]> listAttributes = new LinkedHashMap<String, String[]>();
	/**
	 * A list rather than a map, so two metrics with the same name are both kept, in the order
	 * added.
	 */
	private List<Metric> metrics = new ArrayList<Metric>();

	public void setType(String type) {
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isStartSession() {
		return startSession;
	}

	public void setStartSession(boolean startSession) {
		this.startSession = startSession;
	}

	public int getLastSessionDuration() {
		return lastSessionDuration;
	}

	public void setLastSessionDuration(int lastSessionDuration) {
		this.lastSessionDuration = lastSessionDuration;
	}

	public int getEventTag() {
		return eventTag;
	}

	public void setEventTag(int eventTag) {
		this.eventTag = eventTag;
	}

	public long getCumulative() {
		return cumulative;
	}

	public void setCumulative(long cumulative) {
		this.cumulative = cumulative;
	}

	public void addStringAttribute(String name, String value) {
		stringAttributes.put(name, value);
	}

	public void addDistinctAttribute(String name, String value) {
		distinctAttributes.put(name, value);
	}

	/**
	 * The varargs array itself is stored, so addListAttribute("genres", "semba", "kizomba") later
	 * writes "genres": ["semba", "kizomba"].
	 */
	public void addListAttribute(String name, String... values) {
		listAttributes.put(name, values);
	}

	/**
	 * The Double is unboxed when passed to the Metric constructor, so a null value throws
	 * NullPointerException here.
	 */
	public void addMetricAbsolute(String name, Double value) {
		metrics.add(new Metric(name, "absolute", value));
	}

	public void addMetricCounter(String name, Double value) {
		metrics.add(new Metric(name, "counter", value));
	}

	public void addMetricGauge(String name, Double value) {
		metrics.add(new Metric(name, "gauge", value));
	}

	/**
	 * The live list, so a caller can change a metric's value through setValue before toJson reads
	 * it.
	 */
	public List<Metric> getMetrics() {
		return metrics;
	}

	/**
	 * The event as JSON text, indented by the given number of spaces.
	 */
	public String toJson(int indent) throws SapoKitException {
		try {
			JSONObject json = new JSONObject();
			json.put("type", type);
			json.put("timestamp", timestamp);
			json.put("domain", domain);
			json.put("version", version);
			json.put("session_id", sessionId);

			JSONObject attributes = new JSONObject();
			// Each map is copied into a new JSONObject at the time of the call, so changes after
			// toJson don't reach the returned text.
			attributes.put("string", new JSONObject(stringAttributes));
			attributes.put("distinct", new JSONObject(distinctAttributes));
			JSONObject lists = new JSONObject();
			for (Map.Entry<String, String[]> list : listAttributes.entrySet()) {
				JSONArray values = new JSONArray();
				// Values go into the array in the order they were passed.
				for (String value : list.getValue()) {
					values.put(value);
				}
				lists.put(list.getKey(), values);
			}
			attributes.put("list", lists);
			json.put("attributes", attributes);

			JSONArray metricsJson = new JSONArray();
			for (Metric metric : metrics) {
				JSONObject metricJson = new JSONObject();
				metricJson.put("name", metric.name);
				metricJson.put("kind", metric.kind);
				// JSONObject refuses NaN and infinite doubles with a JSONException, which ends up
				// as the SapoKitException below.
				metricJson.put("value", metric.value);
				metricsJson.put(metricJson);
			}
			json.put("metrics", metricsJson);

			// The indent is the number of spaces added per nesting level; 4 gives one level of
			// nesting four spaces deep.
			return json.toString(indent);
		} catch (JSONException e) {
			throw new SapoKitException("Unable to build the JSON of the event", e);
		}
	}

	/**
	 * One metric of the event. Its kind is absolute, counter or gauge.
	 */
	public static class Metric {

		private String name;
		private String kind;
		private double value;

		public Metric(String name, String kind, double value) {
			this.name = name;
			this.kind = kind;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public double getValue() {
			return value;
		}

		/**
		 * Lets an existing metric be changed in place instead of adding a second one with the same
		 * name.
		 */
		public void setValue(double value) {
			this.value = value;
		}
	}
}
