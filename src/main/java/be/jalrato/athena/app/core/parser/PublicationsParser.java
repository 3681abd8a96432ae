package be.jalrato.athena.app.core.parser;

import be.jalrato.athena.app.core.model.Contributor;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.parser.factory.Parser;
import be.jalrato.athena.app.core.util.JsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsing of the publications as specified for a {@link be.jalrato.athena.app.core.model.Feed}.
 */
public class PublicationsParser implements JsonDeserializer<List<Publication>> {

	/**
	 * Built for Publication.Data and so without this List<Publication> adapter, which keeps
	 * parsing a single entry from coming back here.
	 */
	private static final Gson PARSE = Parser.create(Publication.Data.class);

	@Override
	public List<Publication> deserialize(JsonElement root, Type type, JsonDeserializationContext context) throws JsonParseException {
		// Each array element yields exactly one Publication, in array order; an empty array gives
		// an empty list.
		List<Publication> publications = new ArrayList<>();
		JsonArray array = root.getAsJsonArray();

		for (int index = 0; index < array.size(); index++) {
			JsonObject object = array.get(index).getAsJsonObject();
			// Needs a non-empty "images" array; if it is absent or empty this throws and the whole
			// list fails.
			reduceImages(object);

			// "metadata" must be present: a null here fails inside collectTypedContributors.
			JsonObject data = object.getAsJsonObject("metadata");
			collectTypedContributors(data);

			// Must run after collectTypedContributors, so the built "contributors" array is moved
			// up along with the rest of the metadata.
			JsonUtil.transferProperties(data, object);

			Publication.Data parsed = PARSE.fromJson(object, Publication.Data.class);
			publications.add(Publication.from(parsed));
		}

		return publications;
	}


	/**
	 * Leafs images reduce to a single value to be collected in the parent frame.
	 */
	private void reduceImages(JsonObject root) {
		// Only the first image's href is kept, as "cover_image" on the publication object itself.
		root.addProperty(Publication.COVER, root.getAsJsonArray("images").get(0).getAsJsonObject().get("href").getAsString());
	}

	/**
	 * Leafs contributors contributors do not map directly to members, as they have various
	 * roles.
	 * Hereby we try to capture the various roles, if present, and transfer this information to the
	 * actual contributor frame.
	 * All contributors, will be collected together (i.e. no classification per type).
	 */
	private void collectTypedContributors(JsonObject root) {
		JsonArray collected = new JsonArray();
		for (String type : Contributor.TYPES) {
			// Removing each role key keeps it from also reaching the parser as a separate field.
			JsonElement element = root.remove(type);
			if (element != null) {
				JsonArray parents = element.getAsJsonArray();
				for (int parentIndex = 0; parentIndex < parents.size(); parentIndex++) {
					JsonObject parent = parents.get(parentIndex).getAsJsonObject();
					// Overwrites any "type" the contributor already had with the role key it was
					// found under.
					parent.addProperty(Contributor.TYPE, type);
					collected.add(parent);
				}
			}
		}

		// Always added, even empty, so every publication gets a contributors array.
		root.add(Publication.CONTRIBUTORS, collected);
	}
}
