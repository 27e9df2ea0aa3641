/*
 * Persists Photo entities in the PHOTO table through greenDAO's AbstractDao. Dates are stored as
 * epoch milliseconds and project ids are required. bindValues and readEntity convert between Photo
 * fields and the nine columns, in Properties order. attachEntity links each loaded or inserted
 * photo to the session, which lazy relation loading and persist depend on. findByProjectId runs
 * one cached, parameterised query that lists a project's photos in creation order.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PHOTO".
 */
public class PhotoDao extends AbstractDao<Photo, Long> {

	public static final String TABLENAME = "PHOTO";

	/**
	 * Properties of entity Photo.<br/> Can be used for QueryBuilder and for
	 * referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column's position in the row and its cursor offset, and the bind
		 * index is the ordinal plus one.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "_id");
		public final static Property Name = new Property(1, String.class,
				"name", false, "NAME");
		/**
		 * Holds the photo's creationDate field, so queries that sort or filter on creation use
		 * this column.
		 */
		public final static Property AquisitionDate = new Property(2,
				java.util.Date.class, "aquisitionDate", false,
				"AQUISITION_DATE");
		public final static Property ModificationDate = new Property(3,
				java.util.Date.class, "modificationDate", false,
				"MODIFICATION_DATE");
		public final static Property ImageURL = new Property(4, String.class,
				"imageURL", false, "IMAGE_URL");
		public final static Property PhotoSignature = new Property(5,
				String.class, "photoSignature", false, "PHOTO_SIGNATURE");
		public final static Property ProjectId = new Property(6, long.class,
				"projectId", false, "PROJECT_ID");
		public final static Property ColorSampleId = new Property(7,
				Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID");
		public final static Property MaskColorSampleId = new Property(8,
				Long.class, "maskColorSampleId", false, "MASK_COLOR_SAMPLE_ID");
	}

	/**
	 * Session passed to each attached photo.
	 */
	public DaoSession daoSession;

	public PhotoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// PROJECT_ID is the only NOT NULL column, which matches the primitive projectId field. The
		// date columns are INTEGER because dates are bound as millisecond values.
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "\"PHOTO\" ("
				+ //
				"\"_id\" INTEGER PRIMARY KEY ,"
				+ // 0: id
				"\"NAME\" TEXT,"
				+ // 1: name
				"\"AQUISITION_DATE\" INTEGER,"
				+ // 2: creationDate
				"\"MODIFICATION_DATE\" INTEGER,"
				+ // 3: modificationDate
				"\"IMAGE_URL\" TEXT,"
				+ // 4: imageFileName
				"\"PHOTO_SIGNATURE\" TEXT,"
				+ // 5: photoSignature
				"\"PROJECT_ID\" INTEGER NOT NULL ,"
				+ // 6: projectId
				"\"COLOR_SAMPLE_ID\" INTEGER,"
				+ // 7: colorSampleId
				"\"MASK_COLOR_SAMPLE_ID\" INTEGER);"); // 8: maskColorSampleId
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "\"PHOTO\"";
		db.execSQL(sql);
	}

	@Override
	public final void attachEntity(Photo entity) {
		super.attachEntity(entity);
		// Attach sets the photo's session and DAO, which lets it load relations and call persist
		// or delete.
		entity.attach(daoSession);
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, Photo entity) {
		// Skipped nulls must become SQL NULL rather than keep values from an earlier entity on the
		// reused statement, which is why the bindings are cleared first.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		java.util.Date creationDate = entity.getCreationDate();
		if (creationDate != null) {
			// Stores the date as Date.getTime() milliseconds. readEntity rebuilds a Date from the
			// same long.
			stmt.bindLong(3, creationDate.getTime());
		}

		java.util.Date modificationDate = entity.getModificationDate();
		if (modificationDate != null) {
			stmt.bindLong(4, modificationDate.getTime());
		}

		String imageFileName = entity.getImageFileName();
		if (imageFileName != null) {
			stmt.bindString(5, imageFileName);
		}

		String photoSignature = entity.getPhotoSignature();
		if (photoSignature != null) {
			stmt.bindString(6, photoSignature);
		}
		// Bound without a null check because the primitive always has a value.
		stmt.bindLong(7, entity.getProjectId());

		Long colorSampleId = entity.getColorSampleId();
		if (colorSampleId != null) {
			stmt.bindLong(8, colorSampleId);
		}

		Long maskColorSampleId = entity.getMaskColorSampleId();
		if (maskColorSampleId != null) {
			stmt.bindLong(9, maskColorSampleId);
		}
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, Photo entity) {
		// Mirrors the DatabaseStatement overload. Both must keep the same column order.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}

		java.util.Date creationDate = entity.getCreationDate();
		if (creationDate != null) {
			stmt.bindLong(3, creationDate.getTime());
		}

		java.util.Date modificationDate = entity.getModificationDate();
		if (modificationDate != null) {
			stmt.bindLong(4, modificationDate.getTime());
		}

		String imageFileName = entity.getImageFileName();
		if (imageFileName != null) {
			stmt.bindString(5, imageFileName);
		}

		String photoSignature = entity.getPhotoSignature();
		if (photoSignature != null) {
			stmt.bindString(6, photoSignature);
		}
		stmt.bindLong(7, entity.getProjectId());

		Long colorSampleId = entity.getColorSampleId();
		if (colorSampleId != null) {
			stmt.bindLong(8, colorSampleId);
		}

		Long maskColorSampleId = entity.getMaskColorSampleId();
		if (maskColorSampleId != null) {
			stmt.bindLong(9, maskColorSampleId);
		}
	}

	@Override
	public Long getKey(Photo entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public Photo readEntity(Cursor cursor, int offset) {
		// Column 6 is read without a null check because PROJECT_ID is NOT NULL. Every other column
		// maps NULL to a null field.
		Photo entity = new Photo( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : new java.util.Date(cursor
						.getLong(offset + 2)), // creationDate
				cursor.isNull(offset + 3) ? null : new java.util.Date(cursor
						.getLong(offset + 3)), // modificationDate
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageFileName
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoSignature
				cursor.getLong(offset + 6), // projectId
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // colorSampleId
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // maskColorSampleId
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Photo entity, int offset) {
		// Refills an existing photo in place, with the same column mapping as the constructor
		// path.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
				+ 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setCreationDate(cursor.isNull(offset + 2) ? null
				: new java.util.Date(cursor.getLong(offset + 2)));
		entity.setModificationDate(cursor.isNull(offset + 3) ? null
				: new java.util.Date(cursor.getLong(offset + 3)));
		entity.setImageFileName(cursor.isNull(offset + 4) ? null : cursor
				.getString(offset + 4));
		entity.setPhotoSignature(cursor.isNull(offset + 5) ? null : cursor
				.getString(offset + 5));
		entity.setProjectId(cursor.getLong(offset + 6));
		entity.setColorSampleId(cursor.isNull(offset + 7) ? null : cursor
				.getLong(offset + 7));
		entity.setMaskColorSampleId(cursor.isNull(offset + 8) ? null : cursor
				.getLong(offset + 8));
	}

	@Override
	public final Long updateKeyAfterInsert(Photo entity, long rowId) {
		// Inserting sets the generated row id on the photo, so isNew and hasKey then report it as
		// stored.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public boolean hasKey(Photo entity) {
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

	/** Photos of the given project, ordered by acquisition date. */
	public List<Photo> findByProjectId(long projectId) {
		// The query is built only once, under this DAO's lock. eq(null) reserves parameter 0,
		// which each call fills with its project id.
		synchronized (this) {
			if (projectPhotosQuery == null) {
				QueryBuilder<Photo> queryBuilder = queryBuilder();
				queryBuilder.where(Properties.ProjectId
						.eq(null));
				queryBuilder.orderRaw("T.'AQUISITION_DATE' ASC");
				projectPhotosQuery = queryBuilder.build();
			}
		}
		// forCurrentThread gives a per-thread query, so setting the parameter here does not affect
		// a list running on another thread.
		Query<Photo> query = projectPhotosQuery.forCurrentThread();
		query.setParameter(0, projectId);
		return query.list();
	}

	/**
	 * Cached query template, created by the first findByProjectId call.
	 */
	public Query<Photo> projectPhotosQuery;

}
