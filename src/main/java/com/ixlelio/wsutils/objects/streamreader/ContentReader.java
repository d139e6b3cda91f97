/*
 * Builds a `Content` object graph from a gson `JsonReader` by streaming over one JSON object and
 * copying recognised keys into setters. `readContent` is the entry point. It hands nested values
 * to `readSettings`, which calls `readMaps`, which in turn calls `readZoom`, `readCenter`,
 * `readBounds`, `readIcon` and `readForm`. URL arrays go to `readContentURLList`, and other nested
 * values go to `PointsReader`, `VotingReader`, `OpeningTimesReader` and `ContentListReader`. Every
 * reader here consumes exactly one JSON value, from its opening bracket to its closing bracket, so
 * on success the shared reader is left just after that value for the caller. An `IOException`
 * stops a reader, which then returns the object filled so far.
 */
package com.ixlelio.wsutils.objects.streamreader;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Content.Settings;
import com.ixlelio.wsutils.objects.Content.Settings.Maps;
import com.ixlelio.wsutils.objects.Content.Settings.Maps.Bounds;
import com.ixlelio.wsutils.objects.Content.Settings.Maps.Center;
import com.ixlelio.wsutils.objects.Content.Settings.Maps.Form;
import com.ixlelio.wsutils.objects.Content.Settings.Maps.Icon;
import com.ixlelio.wsutils.objects.Content.Settings.Maps.Zoom;
import com.ixlelio.wsutils.objects.Content.URL;
import com.ixlelio.wsutils.objects.Points;

import java.io.IOException;
import java.util.ArrayList;

public class ContentReader {

	private static final String TAG = ContentReader.class.getName();

	/**
	 * Reads one object with `latitude` and `longitude` into a `Bounds`. A coordinate that is not a
	 * JSON number is skipped, so the field keeps whatever default `Bounds` has. The reader must be
	 * positioned at an object, because `readBounds` calls this for every array element without
	 * peeking.
	 */
	private static Bounds readBound(JsonReader reader) {
		// `Bounds` is an inner class nested three levels deep, so a `Content`, `Settings` and
		// `Maps` chain is created only to instantiate it; none of those outer objects is kept
		// here.
		Bounds b = new Content().new Settings().new Maps().new Bounds();

		try {
			// Consumes the opening brace, so the loop below sees only name/value pairs of this
			// object.
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "latitude":
					// `peek` inspects the token without consuming it; when it is not a number,
					// `skipValue` still has to consume it, or the next `nextName` would land on a
					// value instead of a name.
					if (reader.peek() == JsonToken.NUMBER)
						b.setLatitude(reader.nextDouble());
					else
						reader.skipValue();
					break;
				case "longitude":
					if (reader.peek() == JsonToken.NUMBER)
						b.setLongitude(reader.nextDouble());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			// Consumes the closing brace so that the caller's array loop continues at the next
			// element rather than inside this object.
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return b;
	}

	/**
	 * Collects every element of a JSON array through `readBound`, in input order; an empty array
	 * gives an empty list, and the list is never null.
	 */
	private static ArrayList<Bounds> readBounds(JsonReader reader) {
		ArrayList<Bounds> list = new ArrayList<>();

		try {
			reader.beginArray();
			while (reader.hasNext()) {
				list.add(readBound(reader));
			}
			reader.endArray();
		} catch (IOException e) {
			// keep the values read so far
		}

		return list;
	}

	/**
	 * Same shape as `readBound`, but fills a `Center`; only numeric `latitude` and `longitude` are
	 * taken.
	 */
	private static Center readCenter(JsonReader reader) {
		Center c = new Content().new Settings().new Maps().new Center();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "latitude":
					if (reader.peek() == JsonToken.NUMBER)
						c.setLatitude(reader.nextDouble());
					else
						reader.skipValue();
					break;
				case "longitude":
					if (reader.peek() == JsonToken.NUMBER)
						c.setLongitude(reader.nextDouble());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return c;
	}

	/**
	 * Public entry point that reads one content object, with each key dispatched by exact,
	 * case-sensitive name. For example, `{"id":42,"title":"A","extra":[1,2]}` gives id `"42"` and
	 * title `"A"`, while `extra` and its whole array fall to the default branch and are skipped. A
	 * key that appears twice is applied twice, so the later value wins.
	 */
	public static Content readContent(JsonReader reader) {
		Content content = new Content();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "id":
					// The id accepts either a string or a number; a number goes through `nextInt`
					// and `String.valueOf`, so `42` is stored as `"42"`.
					if (reader.peek() == JsonToken.STRING)
						content.setId(reader.nextString());
					else if (reader.peek() == JsonToken.NUMBER)
						content.setId(String.valueOf(reader.nextInt()));
					else
						reader.skipValue();
					break;
				case "parent_id":
					if (reader.peek() == JsonToken.STRING)
						content.setParent_id(reader.nextString());
					else
						reader.skipValue();
					break;
				case "app_id":
					if (reader.peek() == JsonToken.STRING)
						content.setAppId(reader.nextString());
					else
						reader.skipValue();
					break;
				case "type":
					if (reader.peek() == JsonToken.STRING)
						content.setType(reader.nextString());
					else
						reader.skipValue();
					break;
				case "title":
					if (reader.peek() == JsonToken.STRING)
						content.setTitle(reader.nextString());
					else
						reader.skipValue();
					break;
				case "subtitle":
					if (reader.peek() == JsonToken.STRING)
						content.setSubtitle(reader.nextString());
					else
						reader.skipValue();
					break;
				case "content":
					if (reader.peek() == JsonToken.STRING)
						content.setContent(reader.nextString());
					else
						reader.skipValue();
					break;
				case "deeplink_path":
					if (reader.peek() == JsonToken.STRING)
						content.setDeeplink_path(reader.nextString());
					else
						reader.skipValue();
					break;
				case "image":
					if (reader.peek() == JsonToken.STRING)
						content.setImage(reader.nextString());
					else
						reader.skipValue();
					break;
				case "icon":
					if (reader.peek() == JsonToken.STRING)
						content.setIcon(reader.nextString());
					else
						reader.skipValue();
					break;
				case "video_url":
					if (reader.peek() == JsonToken.STRING)
						content.setVideo_url(reader.nextString());
					else
						reader.skipValue();
					break;
				case "share_url":
					if (reader.peek() == JsonToken.STRING)
						content.setShare_url(reader.nextString());
					else
						reader.skipValue();
					break;
				case "startdate":
					if (reader.peek() == JsonToken.STRING)
						content.setStartdate(reader.nextString());
					else
						reader.skipValue();
					break;
				case "enddate":
					if (reader.peek() == JsonToken.STRING)
						content.setEnddate(reader.nextString());
					else
						reader.skipValue();
					break;
				case "points":
					// A fresh `Points` is passed for `PointsReader.readPoint` to fill, and the
					// value that call returns is what gets stored.
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						Points point = new Points();
						content.setPoints(PointsReader.readPoint(reader, point));
					} else
						reader.skipValue();
					break;
				case "locationname":
					if (reader.peek() == JsonToken.STRING)
						content.setLocationname(reader.nextString());
					else
						reader.skipValue();
					break;
				case "destination":
					if (reader.peek() == JsonToken.STRING)
						content.setDestination(reader.nextString());
					else
						reader.skipValue();
					break;
				case "latitude":
					// Latitude accepts a JSON number or a numeric string, so `"48.1"` becomes
					// `48.1`. A string that is not a number makes `Double.parseDouble` throw
					// `NumberFormatException`; that is not an `IOException`, so it leaves this
					// method uncaught.
					if (reader.peek() == JsonToken.NUMBER)
						content.setLatitude(reader.nextDouble());
					else if (reader.peek() == JsonToken.STRING)
						content.setLatitude(Double.parseDouble(reader.nextString()));
					else
						reader.skipValue();
					break;
				case "longitude":
					// Same number-or-string handling as latitude, with the same
					// `NumberFormatException` behaviour for non-numeric strings.
					if (reader.peek() == JsonToken.NUMBER)
						content.setLongitude(reader.nextDouble());
					else if (reader.peek() == JsonToken.STRING)
						content.setLongitude(Double.parseDouble(reader.nextString()));
					else
						reader.skipValue();
					break;
				case "price":
					if (reader.peek() == JsonToken.STRING)
						content.setPrice(reader.nextString());
					else
						reader.skipValue();
					break;
				case "num_likes":
					// The like count accepts an integer or an integer string such as `"7"`; the
					// string path goes through `Integer.parseInt` and throws on non-integer text.
					if (reader.peek() == JsonToken.NUMBER)
						content.setNum_likes(reader.nextInt());
					else if (reader.peek() == JsonToken.STRING)
						content.setNum_likes(Integer.parseInt(reader.nextString()));
					else
						reader.skipValue();
					break;
				case "num_follows":
					if (reader.peek() == JsonToken.NUMBER)
						content.setNum_follows(reader.nextInt());
					else if (reader.peek() == JsonToken.STRING)
						content.setNum_follows(Integer.parseInt(reader.nextString()));
					else
						reader.skipValue();
					break;
				// Matched in upper case exactly; a key spelled `pos` does not match and is skipped
				// by the default branch.
				case "POS":
					if (reader.peek() == JsonToken.NUMBER)
						content.setPOS(reader.nextInt());
					else
						reader.skipValue();
					break;
				// Position takes the same integer-or-string path as the counts above; `priority`
				// below accepts only a JSON number.
				case "position":
					if (reader.peek() == JsonToken.NUMBER)
						content.setPosition(reader.nextInt());
					else if (reader.peek() == JsonToken.STRING)
						content.setPosition(Integer.parseInt(reader.nextString()));
					else
						reader.skipValue();
					break;
				case "priority":
					if (reader.peek() == JsonToken.NUMBER)
						content.setPriority(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "ORDERBY":
					if (reader.peek() == JsonToken.STRING)
						content.setORDERBY(reader.nextString());
					else
						reader.skipValue();
					break;
				// The JSON key `googleproductid` has no underscores, while the setter does; the
				// key must match this spelling exactly.
				case "googleproductid":
					if (reader.peek() == JsonToken.STRING)
						content.setGoogle_product_id(reader.nextString());
					else
						reader.skipValue();
					break;
				case "created":
					if (reader.peek() == JsonToken.STRING)
						content.setCreated(reader.nextString());
					else
						reader.skipValue();
					break;
				case "settings":
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						// `readSettings` consumes the whole nested object, so the loop resumes at
						// the next key of this content object.
						content.setSettings(readSettings(reader));
					} else
						reader.skipValue();
					break;
				case "urls":
					if (reader.peek() == JsonToken.BEGIN_ARRAY)
						content.setUrls(readContentURLList(reader));
					else
						reader.skipValue();
					break;
				case "vanity":
					if (reader.peek() == JsonToken.STRING) {
						content.setVanity(reader.nextString());
					} else
						reader.skipValue();
					break;
				case "subcontent":
					if (reader.peek() == JsonToken.BEGIN_ARRAY) {
						// A nested array of child contents is handed to
						// `ContentListReader.readContentList`, and the list it returns is stored
						// as the subcontent.
						content.setSubcontent(ContentListReader.readContentList(reader));
					} else
						reader.skipValue();
					break;
				case "accentcolor":
					if (reader.peek() == JsonToken.STRING)
						content.setAccentcolor(reader.nextString());
					else
						reader.skipValue();
					break;
				case "maincolor":
					if (reader.peek() == JsonToken.STRING)
						content.setMainColor(reader.nextString());
					else
						reader.skipValue();
					break;
				case "root_content":
					if (reader.peek() == JsonToken.STRING)
						content.setRoot_content(reader.nextString());
					else
						reader.skipValue();
					break;
				case "root_id":
					if (reader.peek() == JsonToken.STRING)
						content.setRoot_id(reader.nextString());
					else
						reader.skipValue();
					break;
				case "liked":
					// `liked` and `participated` are read only as JSON numbers, while `following`
					// just below accepts only a JSON boolean, so `1` for `following` is skipped.
					if (reader.peek() == JsonToken.NUMBER)
						content.setLiked(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "following":
					if (reader.peek() == JsonToken.BOOLEAN)
						content.setFollowing(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				case "participated":
					if (reader.peek() == JsonToken.NUMBER)
						content.setIsParticipated(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "voting":
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						// The voting object is handed to `VotingReader.readVoting`, which is
						// expected to consume it entirely before this loop calls `nextName` again.
						content.setVoting(VotingReader.readVoting(reader));
					} else
						reader.skipValue();
					break;
				case "isPlaying":
					if (reader.peek() == JsonToken.BOOLEAN)
						content.setPlaying(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				case "isLoading":
					if (reader.peek() == JsonToken.BOOLEAN)
						content.setLoading(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				case "isorderedlist":
					if (reader.peek() == JsonToken.NUMBER)
						content.setIsorderedlist(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "dataorigin":
					if (reader.peek() == JsonToken.STRING)
						content.setDataorigin(reader.nextString());
					else
						reader.skipValue();
					break;
				case "premium_id":
					if (reader.peek() == JsonToken.STRING)
						content.setPremium_id(reader.nextString());
					else
						reader.skipValue();
					break;
				case "street":
					if (reader.peek() == JsonToken.STRING)
						content.setStreet(reader.nextString());
					else
						reader.skipValue();
					break;
				case "postalcode":
					if (reader.peek() == JsonToken.STRING)
						content.setPostalCode(reader.nextString());
					else
						reader.skipValue();
					break;
				case "city":
					if (reader.peek() == JsonToken.STRING)
						content.setCity(reader.nextString());
					else
						reader.skipValue();
					break;
				case "phonenumber":
					if (reader.peek() == JsonToken.STRING)
						content.setPhoneNumber(reader.nextString());
					else
						reader.skipValue();
					break;
				case "email":
					if (reader.peek() == JsonToken.STRING)
						content.setEMail(reader.nextString());
					else
						reader.skipValue();
					break;
				case "openingtimes":
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						// Opening times are parsed by `OpeningTimesReader`, and its result
						// replaces any earlier value.
						content.setOpeningTimes(OpeningTimesReader.readOpeningTimes(reader));
					} else
						reader.skipValue();
					break;
				case "identifier":
					if (reader.peek() == JsonToken.STRING) {
						// `setIdentifier` receives no argument, so only the presence of a
						// string-valued `identifier` key has an effect.
						content.setIdentifier();
						// the value itself is not stored, but it must be consumed
						reader.nextString();
					} else
						reader.skipValue();
					break;
				case "order_date":
					if (reader.peek() == JsonToken.STRING)
						content.setOrderDate(reader.nextString());
					else
						reader.skipValue();
					break;
				case "start_time":
					if (reader.peek() == JsonToken.STRING)
						content.setStartTime(reader.nextString());
					else
						reader.skipValue();
					break;
				case "end_time":
					if (reader.peek() == JsonToken.STRING)
						content.setEndTime(reader.nextString());
					else
						reader.skipValue();
					break;
				// Unknown keys are skipped together with any nested structure, which keeps the
				// reader aligned on the next name.
				default:
					reader.skipValue();
					break;
				}
			}
			// Runs only when the loop ends normally; after an `IOException` the reader may be left
			// partway inside this object.
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}
		return content;
	}

	/**
	 * Reads one link object into a `Content.URL` (not `java.net.URL`); all five recognised fields
	 * are strings, and any other token type is skipped.
	 */
	private static URL readContentURL(JsonReader reader) {
		// `URL` is an inner class of `Content`, so a throwaway `Content` instance is needed to
		// create it.
		URL url = new Content().new URL();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "type":
					if (reader.peek() == JsonToken.STRING)
						url.setType(reader.nextString());
					else
						reader.skipValue();
					break;
				case "title":
					if (reader.peek() == JsonToken.STRING)
						url.setTitle(reader.nextString());
					else
						reader.skipValue();
					break;
				case "link":
					if (reader.peek() == JsonToken.STRING)
						url.setLink(reader.nextString());
					else
						reader.skipValue();
					break;
				case "link_preview":
					if (reader.peek() == JsonToken.STRING)
						url.setLink_preview(reader.nextString());
					else
						reader.skipValue();
					break;
				case "external_id":
					if (reader.peek() == JsonToken.STRING)
						url.setExternal_id(reader.nextString());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return url;
	}

	/**
	 * Reads an array of link objects and skips non-object elements, so `["x", {"link":"a"}]` gives
	 * a list with one URL.
	 */
	private static ArrayList<URL> readContentURLList(JsonReader reader) {
		ArrayList<URL> list = new ArrayList<URL>();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				// Peeking first means `readContentURL` always starts at an object, since its
				// `beginObject` call requires one.
				if (reader.peek() == JsonToken.BEGIN_OBJECT) {
					URL u = readContentURL(reader);
					list.add(u);
				} else
					reader.skipValue();
			}
			reader.endArray();
		} catch (IOException e) {
			// keep the values read so far
		}

		return list;
	}

	/**
	 * Reads the shape description of a map item; `type`, `data`, `color` and `fillcolor` are
	 * strings, while `width` is an int.
	 */
	private static Form readForm(JsonReader reader) {
		Form f = new Content().new Settings().new Maps().new Form();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "type":
					if (reader.peek() == JsonToken.STRING)
						f.setType(reader.nextString());
					else
						reader.skipValue();
					break;
				case "data":
					if (reader.peek() == JsonToken.STRING)
						f.setData(reader.nextString());
					else
						reader.skipValue();
					break;
				case "width":
					// Width is read only as a JSON number through `nextInt`; a string such as
					// `"3"` is skipped and the field keeps its default.
					if (reader.peek() == JsonToken.NUMBER)
						f.setWidth(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "color":
					if (reader.peek() == JsonToken.STRING)
						f.setColor(reader.nextString());
					else
						reader.skipValue();
					break;
				case "fillcolor":
					if (reader.peek() == JsonToken.STRING)
						f.setFillColor(reader.nextString());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return f;
	}

	/**
	 * Reads the icon `url` together with integer `width` and `height`; any other key is skipped.
	 */
	private static Icon readIcon(JsonReader reader) {
		Icon i = new Content().new Settings().new Maps().new Icon();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "url":
					if (reader.peek() == JsonToken.STRING)
						i.setUrl(reader.nextString());
					else
						reader.skipValue();
					break;
				case "width":
					if (reader.peek() == JsonToken.NUMBER)
						i.setWidth(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "height":
					if (reader.peek() == JsonToken.NUMBER)
						i.setHeight(reader.nextInt());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return i;
	}

	/**
	 * Reads the map settings object and calls the zoom, center, bounds, icon and form readers for
	 * the nested parts. Unlike the content-level `type`, the map `type` here is numeric.
	 */
	private static Maps readMaps(JsonReader reader) {
		Maps m = new Content().new Settings().new Maps();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "type":
					if (reader.peek() == JsonToken.NUMBER)
						m.setType(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "style":
					if (reader.peek() == JsonToken.STRING)
						m.setStyle(reader.nextString());
					else
						reader.skipValue();
					break;
				case "zoom":
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						m.setZoom(readZoom(reader));
					} else
						reader.skipValue();
					break;
				case "center":
					if (reader.peek() == JsonToken.BEGIN_OBJECT)
						m.setCenter(readCenter(reader));
					else
						reader.skipValue();
					break;
				case "bounds":
					// `bounds` must be an array, because `readBounds` begins with `beginArray`;
					// any other token is skipped.
					if (reader.peek() == JsonToken.BEGIN_ARRAY)
						m.setBounds(readBounds(reader));
					else
						reader.skipValue();
					break;
				case "icon":
					if (reader.peek() == JsonToken.BEGIN_OBJECT)
						m.setIcon(readIcon(reader));
					else
						reader.skipValue();
					break;
				case "form":
					if (reader.peek() == JsonToken.BEGIN_OBJECT)
						m.setForm(readForm(reader));
					else
						reader.skipValue();
					break;
				case "show":
					if (reader.peek() == JsonToken.BOOLEAN)
						m.setShow(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				case "zindex":
					// `zindex` and `minzoom` are read as longs, whereas the icon and form sizes
					// are read as ints.
					if (reader.peek() == JsonToken.NUMBER)
						m.setZIndex(reader.nextLong());
					else
						reader.skipValue();
					break;
				case "minzoom":
					if (reader.peek() == JsonToken.NUMBER)
						m.setMinZoom(reader.nextLong());
					else
						reader.skipValue();
					break;
				case "showdetail":
					if (reader.peek() == JsonToken.BOOLEAN)
						m.setShowDetail(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				case "clickable":
					if (reader.peek() == JsonToken.BOOLEAN)
						m.setClickable(reader.nextBoolean());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return m;
	}

	/**
	 * Public so that settings can also be parsed on their own; `readContent` calls it for its
	 * `settings` key. It expects the reader at an object, and an empty object returns a `Settings`
	 * with every field at its default.
	 */
	public static Settings readSettings(JsonReader reader) {
		Settings s = new Content().new Settings();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "container":
					if (reader.peek() == JsonToken.STRING)
						s.setContainer(reader.nextString());
					else
						reader.skipValue();
					break;
				case "voting":
					if (reader.peek() == JsonToken.NUMBER)
						s.setVoting(reader.nextInt());
					else
						reader.skipValue();
					break;
				case "preorder_timerange":
					if (reader.peek() == JsonToken.STRING)
						s.setPreOrderTimerange(reader.nextString());
					else
						reader.skipValue();
					break;
				case "maps":
					if (reader.peek() == JsonToken.BEGIN_OBJECT) {
						// The maps object is fully parsed before `setMaps`, so a `Maps` filled
						// only partly because of an `IOException` is still stored.
						Maps maps = readMaps(reader);
						s.setMaps(maps);
					} else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return s;
	}

	/**
	 * Reads `current`, `min` and `max` zoom levels as longs; any value that is not a JSON number
	 * is skipped.
	 */
	private static Zoom readZoom(JsonReader reader) {
		// As with the other nested types, an outer `Content`, `Settings` and `Maps` chain is built
		// only to create the `Zoom` instance.
		Zoom z = new Content().new Settings().new Maps().new Zoom();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "current":
					if (reader.peek() == JsonToken.NUMBER)
						z.setCurrent(reader.nextLong());
					else
						reader.skipValue();
					break;
				case "min":
					if (reader.peek() == JsonToken.NUMBER)
						z.setMin(reader.nextLong());
					else
						reader.skipValue();
					break;
				case "max":
					if (reader.peek() == JsonToken.NUMBER)
						z.setMax(reader.nextLong());
					else
						reader.skipValue();
					break;
				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
		} catch (IOException e) {
			// keep the values read so far
		}

		return z;
	}

}
