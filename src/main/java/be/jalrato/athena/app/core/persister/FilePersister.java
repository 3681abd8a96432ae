package be.jalrato.athena.app.core.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.io.File;

/**
 * Since {@link java.io.File} is not directly supported, we are required to transform it into a
 * {@link String}. We therefore use {@link StringType} to make this transformation, hereby just
 * saving the path of the file.
 */
public class FilePersister extends StringType {

	/**
	 * ORMLite looks up custom persisters through the static getSingleton(), so one shared instance
	 * is used.
	 */
	private static final FilePersister instance = new FilePersister();

	private FilePersister() {
		super(SqlType.STRING, new Class[] {File.class});
	}

	public static FilePersister getSingleton() {
		return instance;
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object obj) {
		File file = (File) obj;
		// Stores the path as given, so a relative path stays relative. Null maps to SQL NULL.
		return file == null ? null : file.getPath();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		// A NULL column comes back as a null File rather than an empty path.
		return sqlArg == null ? null : new File((String) sqlArg);
	}

}
