/*
 * Singleton gateway to the app's SQLite database that hands out three lazily created inner
 * controllers: one for course-ware versions, one for spoken questions and their attachments, and
 * one for the category, subcategory and product tree. Every controller reaches the database
 * through getDB, so all of them share the one helper. A volatile stop flag lets closeDB cut a
 * running category import short before the database is closed. Most methods catch exceptions,
 * print them and return a fallback such as null, false, an empty list or an empty string instead
 * of throwing.
 */
package net.ixleria.mobilelibrary.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.bean.CourseWareVersion;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.bean.SpokenQuest;
import net.ixleria.mobilelibrary.bean.SubCategory;

public class DatabaseCenter {

	/**
	 * Created by the first getInstance call and kept for the life of the process; the context
	 * passed on later calls is ignored.
	 */
	private static DatabaseCenter mDatabaseCenter;
	private CategoryControl mCategoryControl;
	private CourseWareCotrol mCourseWareControl;
	private SpokenControl mSpokenControl;
	private MobileLibraryDBHelper mDBHelper;
	private Context mContext;
	/**
	 * Volatile so that a write from closeDB on one thread is seen by insertCateList running on
	 * another. Nothing here resets it, so once set, later imports stop at their first check until
	 * setIsStop(false) is called.
	 */
	private volatile boolean isDBStop = false;

	/**
	 * Synchronized on the class so two threads calling at once cannot build two instances with two
	 * helpers.
	 */
	public static synchronized DatabaseCenter getInstance(Context context) {
		if (mDatabaseCenter == null) {
			mDatabaseCenter = new DatabaseCenter(context);
		}
		return mDatabaseCenter;
	}

	private DatabaseCenter(Context context) {
		mDBHelper = new MobileLibraryDBHelper(context);
		mContext = context;
	}

	/**
	 * Asks the helper for the writable database on every call instead of caching it, so callers
	 * always get whatever the helper currently holds.
	 */
	private synchronized SQLiteDatabase getDB() {
		return mDBHelper.getWritableDatabase();
	}

	/**
	 * Lazily built once under the outer lock, and the same instance is always returned. Its
	 * synchronized methods therefore share one monitor, which closeDB relies on to wait out a
	 * running import.
	 */
	public synchronized CategoryControl getCategoryControl() {
		if (mCategoryControl == null) {
			mCategoryControl = new CategoryControl();
		}
		return mCategoryControl;
	}

	public synchronized SpokenControl getSpokenControl() {
		if (mSpokenControl == null) {
			mSpokenControl = new SpokenControl();
		}
		return mSpokenControl;
	}

	public synchronized CourseWareCotrol getCourseWareControl() {
		if (mCourseWareControl == null) {
			mCourseWareControl = new CourseWareCotrol();
		}
		return mCourseWareControl;
	}

	/**
	 * Accepts null and swallows close errors, so finally blocks can call it before any query ran
	 * and can close the same cursor twice.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setIsStop(boolean isStop) {
		this.isDBStop = isStop;
	}

	/**
	 * Raises the stop flag before closing so a running insertCateList leaves its loops at the next
	 * check, and waits for it to return instead of letting it write to a closed database.
	 */
	public void closeDB() {
		setIsStop(true);
		synchronized (getCategoryControl()) {
			if (getDB() != null) {
				try {
					getDB().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class CourseWareCotrol {
		/**
		 * Looks up each entry by name. An unknown name is inserted, a changed version updates the
		 * row and joins the result, and an equal version is left alone. If the table was empty
		 * before the loop, the whole input list is returned instead. Example: the table holds A v1
		 * and the input is A v2 and B v1; A is updated, B is inserted and the result is [A]. A
		 * failure on one entry is printed and that entry is skipped, while a failure of the first
		 * query returns null.
		 */
		public ArrayList<CourseWareVersion> insert(ArrayList<CourseWareVersion> list) {
			ArrayList<CourseWareVersion> updateLisAll = new ArrayList<CourseWareVersion>();
			Cursor coursecursor = null;
			Cursor listcursor = null;
			boolean favoriteData = false;
			try {
				SQLiteDatabase db = getDB();
				// Counted before any insert, so favoriteData reflects the table as it was when the
				// call started.
				listcursor = db.query("courseware_version", null, null, null, null, null, null);
				if (listcursor.getCount() > 0) {
					favoriteData = true;
				}
				for (CourseWareVersion bean : list) {
					try {
						String selection = "name=?";
						// Matching is by exact name, so the update below rewrites only the row
						// for this entry.
						String[] selectionArgs = new String[] { bean.getName() };
						coursecursor = db.query("courseware_version", null, selection, selectionArgs, null,
								null, null);
						if (coursecursor != null && coursecursor.moveToFirst()) {
							// 表里已存在该课件信息
							String dbVersion = coursecursor.getString(coursecursor
									.getColumnIndex("version"));
							// Versions are compared as exact strings, so "1.0" and "1.00" count as
							// a change. A null version throws inside the per-entry try, and that
							// entry is skipped.
							if (bean.getVersion().equals(dbVersion)) {
								// 课件版本号相同
							} else {
								updateLisAll.add(bean);
								db.update("courseware_version", CourseWareVersion.getContentValues(bean), selection,
										selectionArgs);
							}
						} else {
							// With a non-empty table, newly inserted names are written but are not
							// added to updateLisAll.
							db.insert("courseware_version", null, CourseWareVersion.getContentValues(bean));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeCursor(coursecursor);
					}
				}
				if (!favoriteData) {
					updateLisAll = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				closeCursor(coursecursor);
				closeCursor(listcursor);
			}
			return updateLisAll;
		}
	} 

	public class SpokenControl {

		/**
		 * Inserts each question whose questionId is not stored yet, tagged with knowledgeId, and
		 * then each of its attachments not already stored under the same questionId and id pair.
		 * Questions that already exist are left untouched, attachments included. The result is
		 * always true, and failures are only printed.
		 */
		public synchronized boolean insert(ArrayList<SpokenData> spokenDataList, int knowledgeId) {
			boolean success = true;
			Cursor cursor = null;
			Cursor mcursor = null;
			SQLiteDatabase db = getDB();
			for (SpokenData info : spokenDataList) {
				try {
					cursor = db.query("spoken_data", null, "questionId=?",
							new String[] { String.valueOf(info.getQuestionId()) }, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						db.insert("spoken_data", null, SpokenData.getContentValues(info, knowledgeId));

						ArrayList<SpokenQuest> mspokenquest = info.getQuestionAttachs();
						// A null attachment list throws here after the spoken_data row has been
						// inserted. The outer catch skips to the next question, leaving that
						// question stored without attachments.
						for (SpokenQuest spokenQuest : mspokenquest) {
							try {
								mcursor = db.query("spoken_quest", null, "questionId=? and id=?",
										new String[] { String.valueOf(spokenQuest.getQuestionId()), String.valueOf(spokenQuest.getId())},
										null, null, null);
								if (mcursor == null || !mcursor.moveToFirst())
									db.insert("spoken_quest", null, SpokenQuest.getContentValues(spokenQuest));
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								closeCursor(mcursor);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeCursor(mcursor);
					closeCursor(cursor);
				}
			}
			return success;
		}

		/**
		 * Returns every question stored under this knowledgeExamId, running one extra attachment
		 * query per question. No match or an early failure gives an empty list. A failure midway
		 * returns the questions gathered so far.
		 */
		public synchronized ArrayList<SpokenData> getSpokenDataList(String knowledgeId) {
			Cursor cursor = null;
			Cursor mcursor = null;
			ArrayList<SpokenData> spokenDataList = new ArrayList<SpokenData>();
			try {
				SQLiteDatabase db = getDB();
				cursor = db.query("spoken_data", null, "knowledgeExamId=?",
						new String[] { knowledgeId }, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					SpokenData spokenData = new SpokenData();
					// Read first because it keys the attachment query below.
					int quest_id = cursor.getInt(cursor.getColumnIndex("questionId"));
					spokenData.setId(cursor.getInt(cursor.getColumnIndex("id")));
					spokenData.setQuestionId(quest_id);
					spokenData.setSequenceId(cursor.getInt(cursor.getColumnIndex("sequenceId")));
					spokenData.setQuestionTypeId(cursor.getInt(cursor.getColumnIndex("questionTypeId")));
					spokenData.setChineseContent(cursor.getString(cursor.getColumnIndex("chineseContent")));
					spokenData.setName(cursor.getString(cursor.getColumnIndex("name")));
					spokenData.setRadioSort(cursor.getString(cursor.getColumnIndex("radioSort")));
					spokenData.setQuestionTip(cursor.getString(cursor.getColumnIndex("questionTip")));
					spokenData.setspokenDatatime(cursor.getString(cursor.getColumnIndex("spokenDatatime")));
					spokenData.setspokenDatatimeSecond(cursor.getString(cursor
							.getColumnIndex("spokenDatatimeSecond")));
					spokenData.setTopicExt(cursor.getString(cursor.getColumnIndex("topicExt")));
					spokenData.setTopic(cursor.getString(cursor.getColumnIndex("topic")));
					spokenData.setRecord_flag(cursor.getInt(cursor.getColumnIndex("record_flag")));
					ArrayList<SpokenQuest> spokenQuestList = new ArrayList<SpokenQuest>();
					try {
						mcursor = db.query("spoken_quest", null, "questionId=?",
								new String[] { String.valueOf(quest_id) }, null, null, null);
						while (mcursor != null && mcursor.moveToNext()) {
							SpokenQuest mSpokenQuest = new SpokenQuest();
							mSpokenQuest
									.setAttachType(mcursor.getInt(mcursor.getColumnIndex("attachType")));
							mSpokenQuest.setContent(mcursor.getString(mcursor.getColumnIndex("content")));
							mSpokenQuest.setId(mcursor.getInt(mcursor.getColumnIndex("id")));
							mSpokenQuest.setQuestionId(mcursor.getInt(mcursor.getColumnIndex("questionId")));
							mSpokenQuest.setSequenceId(mcursor.getInt(mcursor.getColumnIndex("sequenceId")));
							spokenQuestList.add(mSpokenQuest);
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						closeCursor(mcursor);
					}
					spokenData.setQuestionAttachs(spokenQuestList);
					spokenDataList.add(spokenData);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(mcursor);
				closeCursor(cursor);
			}
			return spokenDataList;
		}

		public synchronized boolean updateRecordFlag(SpokenData spokenData) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDB();
				// Writes the flag value 1 into every row with this questionId. The result is true
				// when at least one row changed, and false when no row matched or the update
				// failed.
				int resultCode = db.update("spoken_data",
						SpokenData.getContentValuesOfSetFlag(spokenData, 1), "questionId=?",
						new String[] { String.valueOf(spokenData.getQuestionId()) });
				if (resultCode > 0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			return false;
		}

	}

	public class CategoryControl {

		/**
		 * Upserts each category, then its subcategories, then their products, checking the stop
		 * flag before every item. A break leaves only the current level, but each enclosing loop
		 * checks the flag again and stops too. Nothing is wrapped in a transaction, so rows
		 * written before a stop remain. The same list comes back, with each processed product
		 * marked new if inserted or not new if updated. Products skipped by a stop keep their
		 * previous mark.
		 */
		public synchronized ArrayList<Category> insertCateList(ArrayList<Category> j_categories, boolean isNew) {
			SQLiteDatabase db = getDB();
			for (Category category : j_categories) {
				if (isDBStop) break;
				if (category == null) continue;
				if (!isCateExist(db, category.getId())) {
					db.insert("category", null, Category.getContentValuesForInsert(category));
				} else {
					db.update("category", Category.getContentValuesForInsert(category),
							"category_id=?", new String[] { category.getId() });
				}
				// Subcategories tolerate a null or empty list here, but a null product list below
				// throws out of the whole method.
				if (category.getSubCategoryList() == null || category.getSubCategoryList().isEmpty()) continue;
				for (SubCategory sub : category.getSubCategoryList()) {
					if (isDBStop) break;
					if (sub == null) continue;
					if (!isSubCateExist(db, sub.getId())) {
						db.insert("subcategory", null, SubCategory.getContentValuesForInsert(sub));
					} else {
						db.update("subcategory", SubCategory.getContentValuesForInsert(sub),
								"subcategory_id=?", new String[] { sub.getId() });
					}
					for (Product product : sub.getProductList()) {
						if (isDBStop) break;
						if (product == null) continue;

						Cursor cursor = null;
						try {
							cursor = db.query(Product.TABLE_NAME, null, Product.COLUMN_PRODUCT_ID + "=?",
									new String[] { String.valueOf(product.getId()) }, null, null, null);
							if (cursor != null && cursor.moveToFirst()) {
								// 此产品是旧的
								cursor.moveToFirst();
								// Both ids go through Integer.parseInt, so a subcategory id of
								// "12" is stored as 12. A non-numeric id throws
								// NumberFormatException, which the catch below turns into skipping
								// just this product; the category and subcategory rows are already
								// written by then.
								db.update(
										Product.TABLE_NAME,
										Product.getContentValuesForInsert(product, Integer.parseInt(sub.getId()),
												Integer.parseInt(category.getId()), isNew), Product.COLUMN_PRODUCT_ID
												+ "=?", new String[] { String.valueOf(product.getId()) });
								product.setNew(false);

							} else {
								// 此产品是新的
								db.insert(
										Product.TABLE_NAME,
										null,
										Product.getContentValuesForInsert(product, Integer.parseInt(sub.getId()),
												Integer.parseInt(category.getId()), isNew));
								product.setNew(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							closeCursor(cursor);
						}
					}
				}
			}
			return j_categories;
		}

		/**
		 * True only when at least one row matches. Any query failure is printed and reported as
		 * false, which sends insertCateList down the insert path.
		 */
		public synchronized boolean isCateExist(SQLiteDatabase db, String cid) {
			Cursor cursor = null;
			try {
				cursor = db.query("category", null, "category_id=?", new String[] { cid }, null,
						null, null);
				if (cursor == null) {
					return false;
				} else {
					return cursor.moveToFirst();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			return false;
		}

		public synchronized boolean isSubCateExist(SQLiteDatabase db, String sid) {
			Cursor cursor = null;
			try {
				cursor = getDB().query("subcategory", null, "subcategory_id=?",
						new String[] { sid }, null, null, null);
				if (cursor == null) {
					return false;
				} else {
					return cursor.moveToFirst();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			return false;
		}

		/**
		 * Rebuilds the product from its stored JSON column, then overwrites its subcategory id
		 * with the separately stored column. The result is null when no row matches or when
		 * reading or parsing fails.
		 */
		public synchronized Product querySingle(String productId) {
			Product product = null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDB();
				cursor = db.query(Product.TABLE_NAME,
						new String[] { Product.COLUMN_FOR_JSON, Product.COLUMN_SUBCATEGORY_ID },
						Product.COLUMN_PRODUCT_ID + "=?", new String[] { productId }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					product = Product.fromJson(cursor.getString(cursor.getColumnIndex(Product.COLUMN_FOR_JSON)));
					product.setSubCategoryId(cursor.getString(cursor.getColumnIndex(Product.COLUMN_SUBCATEGORY_ID)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				closeCursor(cursor);
			}
			return product;
		}

		/**
		 * Clears six tables one after another without a transaction. If one delete throws, the
		 * tables already cleared stay empty and the remaining ones are left intact.
		 */
		public void deleteAllProducts() {
			try {
				SQLiteDatabase db = getDB();
				db.delete("category", null, null);
				db.delete("subcategory", null, null);
				db.delete(Product.TABLE_NAME, null, null);
				db.delete("knowledge", null, null);
				db.delete("spoken_data", null, null);
				db.delete("spoken_quest", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the column as a long and turns it back into text, so a stored 7 comes back as "7".
		 * An empty string means no product matched or the query failed.
		 */
		public String getSubCategoryId(String productId) {
			String subCategoryId = "";
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDB();
				cursor = db.query(Product.TABLE_NAME, new String[] { Product.COLUMN_SUBCATEGORY_ID },
						Product.COLUMN_PRODUCT_ID + "=?", new String[] { productId }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					subCategoryId = String.valueOf(cursor.getLong(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}
			return subCategoryId;
		}
	}
}
