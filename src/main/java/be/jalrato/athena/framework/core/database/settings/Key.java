package be.jalrato.athena.framework.core.database.settings;

/**
 * Names one stored setting; enums implement it through their name().
 */
public interface Key {

    String name();
}
