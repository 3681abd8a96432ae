package be.jalrato.athena.app.core.parser;

import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.parser.factory.Parser;
import be.jalrato.athena.app.core.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Built-in parsing mechanisms (like gson) parse the whole object tree. As the resources don't
 * map 1:1, we merge the 'availability' tree-leaf onto the root node before parsing.
 */
public class LinkParser implements JsonDeserializer<Link> {

	/**
	 * Kept separate from the Gson that calls this deserializer: it has no LinkParser registered,
	 * so this fromJson cannot call back into deserialize and loop.
	 */
	private static final Gson PARSE = Parser.create(Link.class);

	@Override
	public Link deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = element.getAsJsonObject();
		JsonObject properties = jsonObject.getAsJsonObject("properties");
		// Without "properties" the object is parsed unchanged.
		if (properties != null) {
			JsonUtil.transferProperties(properties.getAsJsonObject("availability"), jsonObject);
		}
		return PARSE.fromJson(jsonObject, Link.class);
	}

}
