package be.jalrato.athena.app.core.service.topical;

import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.framework.core.database.DatabaseManager;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Will get called after the get of the topics json via the {@link
 * TopicalService}. Each topic is created in the database if it doesn't exist yet
 * and then updated with the received values.
 */
public class TopicDeserializer implements JsonDeserializer<Topical.Topic> {

  /**
   * Parses the topic json object into a local {@link Topical.Topic}.
   */
  @Override
  public Topical.Topic deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
    // Expects the keys lastedit, seconds, status, type and url.
    JsonObject jsonObject = element.getAsJsonObject();

    // We format the topical json object => date format is "yyyy-MM-dd HH:mm:ss"
    Date date;
    try {
      // Parses with the device's default locale. Text that does not match the pattern falls back
      // to the epoch, Date(0).
      date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(jsonObject.get("lastedit").getAsString());
    } catch (ParseException e) {
      // no date found = 0
      date = new Date(0);
    }

    // Read as a long. It is stored below as the display time.
    long seconds = jsonObject.get("seconds").getAsLong();
    // True only for the exact string "1". Anything else, including "true", gives false.
    boolean status = jsonObject.get("status").getAsString().equals("1");
    // The type also decides which database entry is looked up or created.
    Topical.Type topicType = Topical.Type.fromString(jsonObject.get("type").getAsString());
    String url = jsonObject.get("url").getAsString();

    // Create a new topic if there isn't one in the database yet.
    Topical.Topic topic = DatabaseManager
        .getInstance()
        .createIfNotExists(new Topical.Topic(topicType));

    // now update the database entry
    topic.setLastEdit(date);
    topic.setDisplayTime(seconds);
    topic.setStatus(status);
    topic.setUrl(url);

    // The returned topic is the instance from createIfNotExists, with the fields above set on it.
    return topic;
  }
}
