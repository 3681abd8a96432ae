/*
 * Builds a Gson whose adapters depend on the requested class, so each parsing layer hands the next
 * level down to its own deserializer: a Feed gets the publication list parser, publication data
 * gets the link parser, and a Link gets a plain Gson with a date format.
 */
package be.jalrato.athena.app.core.parser.factory;

import be.jalrato.athena.app.core.model.Feed;
import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.parser.LinkParser;
import be.jalrato.athena.app.core.parser.PublicationsParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.List;

/**
 * Creates a {@link Gson} instance configured with the type adapters required to parse the given
 * domain class.
 */
public class Parser {

	public static Gson create(Class<?> clz) {
		GsonBuilder gson = new GsonBuilder();
		// The TypeToken captures the generic List<Publication> type, so only fields of exactly
		// that type go through PublicationsParser.
		if (clz == Feed.class) {
			Type listType = new TypeToken<List<Publication>>() {}.getType();
			gson.registerTypeAdapter(listType, new PublicationsParser());
		} else if (clz == Publication.Data.class) {
			gson.registerTypeAdapter(Link.class, new LinkParser());
		} else if (clz == Link.class) {
			// LinkParser parses with this Gson after flattening, so no adapter is registered here;
			// any other class gets a default Gson.
			gson.setDateFormat(DateFormat.FULL, DateFormat.FULL);
		}
		return gson.create();
	}
}
