package com.galbeno.monster.db;

import com.galbeno.identiza.db.Node;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered map of field names to values: nested documents are Documents, arrays are ArrayLists.
 * Its JSON form writes dates as ISO-8601 UTC text, and the lenient parser accepts unquoted keys.
 */
public class Document extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private static final Gson gson = new GsonBuilder().serializeNulls()
			.registerTypeHierarchyAdapter(Date.class, new TypeAdapter<Date>() {
				@Override
				public void write(JsonWriter out, Date value) throws IOException {
					if (value == null) {
						out.nullValue();
					} else {
						out.value(value.toInstant().toString());
					}
				}

				@Override
				public Date read(JsonReader in) throws IOException {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					return fromISO8601UTC(in.nextString());
				}
			}).create();

	public Document() {
		super();
	}

	public Document(String key, Object value) {
		super();
		put(key, value);
	}

	public Document(Map<String, Object> map) {
		super(map);
	}

	public Document append(String key, Object value) {
		put(key, value);
		return this;
	}

	public List<String> keyString() {
		return new ArrayList<String>(keySet());
	}

	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Integer getInteger(String key) {
		Object o = get(key);
		return o instanceof Number ? (Integer) ((Number) o).intValue() : o == null ? null : Integer.valueOf(o.toString());
	}

	public int getInteger(String key, int defaultValue) {
		Integer i = getInteger(key);
		return i == null ? defaultValue : i;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object o = get(key);
		return o == null ? defaultValue : o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(o.toString());
	}

	public Double getDouble(String key) {
		Object o = get(key);
		return o instanceof Number ? (Double) ((Number) o).doubleValue() : o == null ? null : Double.valueOf(o.toString());
	}

	/** The value as a long; an absent key gives 0. */
	public long getLong(String key) {
		Object o = get(key);
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(o.toString());
	}

	public Date getDate(String key) {
		return fromISO8601UTC(get(key));
	}

	public List getList(String key) {
		return (List) get(key);
	}

	/**
	 * The nested document itself, so that changes made through it stay in this one. A plain map is
	 * replaced in place by a Document.
	 */
	public Document getAsDocument(String key) {
		Object o = get(key);
		if (o instanceof Document || o == null) {
			return (Document) o;
		}
		Document d = new Document((Map<String, Object>) o);
		put(key, d);
		return d;
	}

	/** Resolves a dotted path the way Node.getProperty does, collecting the values through lists. */
	public Object getProjection(String path) {
		return asNode().getProperty(path);
	}

	/** One text row per list position of the columns, as Node.getProperties builds them. */
	public List<String> getProperties(Collection<String> cols) {
		return asNode().getProperties(new ArrayList<String>(cols));
	}

	private Node asNode() {
		try {
			return new Node(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String toJson() {
		return gson.toJson(this);
	}

	public <T> T toObject(Class<T> cls) {
		return toObject(this, cls);
	}

	public static <T> T toObject(Document doc, Class<T> cls) {
		return gson.fromJson(gson.toJsonTree(doc), cls);
	}

	public static String stringify(List<Document> docs) {
		return gson.toJson(docs);
	}

	/** Parses JSON leniently (unquoted keys and single quotes are accepted). */
	public static Document parse(String json) {
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.setLenient(true);
		return (Document) toValue(JsonParser.parseReader(reader));
	}

	private static Object toValue(JsonElement e) {
		if (e.isJsonObject()) {
			Document d = new Document();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				d.put(entry.getKey(), toValue(entry.getValue()));
			}
			return d;
		} else if (e.isJsonArray()) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (JsonElement item : e.getAsJsonArray()) {
				list.add(toValue(item));
			}
			return list;
		} else if (e.isJsonNull()) {
			return null;
		} else if (e.getAsJsonPrimitive().isBoolean()) {
			return e.getAsBoolean();
		} else if (e.getAsJsonPrimitive().isNumber()) {
			String text = e.getAsString();
			if (text.contains(".") || text.contains("e") || text.contains("E")) {
				return e.getAsDouble();
			}
			long l = e.getAsLong();
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		return e.getAsString();
	}

	/** Text of a value: null for null, a list's elements joined by spaces. */
	public static String objectToString(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof List) {
			StringBuilder sb = new StringBuilder();
			for (Object item : (List) o) {
				sb.append(sb.length() > 0 ? " " : "").append(objectToString(item));
			}
			return sb.toString();
		}
		return o.toString();
	}

	/** A Date as is; an ISO-8601 date or date-time text (UTC where it names no offset); else null. */
	public static Date fromISO8601UTC(Object o) {
		if (o instanceof Date || o == null) {
			return (Date) o;
		}
		String s = o.toString();
		try {
			return Date.from(OffsetDateTime.parse(s).toInstant());
		} catch (DateTimeParseException e) {
		}
		try {
			return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
		} catch (DateTimeParseException e) {
		}
		try {
			return Date.from(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant());
		} catch (DateTimeParseException e) {
			return null;
		}
	}
}
