/*
 * ORMLite read access to collections, their works, LocalWorks rows and reviews, all through one
 * DbHelper taken in the constructor. The plain lookups build a where clause, prepare it, query,
 * and return null when anything throws. The two search methods always return a list, which is
 * empty on blank input or on failure. Keyword filtering happens in Java as a case-sensitive
 * substring test over title, author and content. searchWorksByKind spans two tables: it orders the
 * collections of a kind, pulls all their works in one IN query, then sorts, filters and
 * deduplicates them.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionDao {
	private DbHelper helper;
	private Context context;

	public CollectionDao(Context context) {
		super();
		this.context = context;
		// If getInstance throws, helper stays null. The search methods test for that and return
		// empty lists, while the other queries throw inside their try blocks and return null.
		try {
			helper = DbHelper.getInstance(context, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the works of the given collection in ascending show_order. A null collection, like
	 * any query failure, ends in the catch and yields null rather than an empty list.
	 */
	public List<CollectionWorks> getWorksByCollection(Collections collection) {

		List<CollectionWorks> works = null;
		try {
			QueryBuilder<CollectionWorks, ?> builder = helper
					.createDao(CollectionWorks.class).queryBuilder();

			builder.where().eq("collection_id", collection.getId());
			builder.orderBy("show_order", true);
			PreparedQuery<CollectionWorks> queryWorks = builder.prepare();

			works = helper.createDao(CollectionWorks.class).query(queryWorks);

		} catch (Exception e) {
			e.printStackTrace();
			works = null;
		}

		return works;

	}

	public List<CollectionWorks> getWorksByCollectionId(String collection_id) {

		List<CollectionWorks> works = null;
		try {
			QueryBuilder<CollectionWorks, ?> builder = helper
					.createDao(CollectionWorks.class).queryBuilder();

			builder.where().eq("collection_id", collection_id);
			builder.orderBy("show_order", true);
			PreparedQuery<CollectionWorks> queryWorks = builder.prepare();

			works = helper.createDao(CollectionWorks.class).query(queryWorks);

		} catch (Exception e) {
			e.printStackTrace();
			works = null;
		}

		return works;

	}

	/**
	 * No ordering is set, so every CollectionWorks row with this work_id comes back in database
	 * order.
	 */
	public List<CollectionWorks> getWorksByWorkId(int work_id) {

		List<CollectionWorks> works = null;
		try {
			QueryBuilder<CollectionWorks, ?> builder = helper
					.createDao(CollectionWorks.class).queryBuilder();

			builder.where().eq("work_id", work_id);
			PreparedQuery<CollectionWorks> queryWorks = builder.prepare();

			works = helper.createDao(CollectionWorks.class).query(queryWorks);

		} catch (Exception e) {
			e.printStackTrace();
			works = null;
		}

		return works;

	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Review> getReviewsByWorkId(int work_id) {

		List<Review> reviews = null;

		try {
			QueryBuilder<Review, ?> builder = helper.createDao(
					Review.class).queryBuilder();

			builder.where().eq("work_id", work_id);
			PreparedQuery<Review> queryReviews = builder.prepare();

			reviews = helper.createDao(Review.class).query(queryReviews);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return reviews;
	}

	public Collections getCollectionOf(CollectionWorks work) {

		Collections collection = null;

		try {

			QueryBuilder<Collections, ?> builder = helper.createDao(
					Collections.class).queryBuilder();

			builder.where().eq("id", work.getCollection_id());

			PreparedQuery<Collections> queryCollection = builder.prepare();

			List<Collections> collections = helper.createDao(Collections.class)
					.query(queryCollection);

			// Only the first matching row is used, and no match leaves the result null.
			if (collections != null && collections.size() > 0)
				collection = collections.get(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return collection;
	}

	/**
	 * Reads the LocalWorks table, not CollectionWorks, and converts the first match with toWorks.
	 * It returns null if nothing matches or the query fails.
	 */
	public Works getWorkById(String work_id) {
		Works work = null;
		try {

			QueryBuilder<LocalWorks, ?> builder = helper.createDao(
					LocalWorks.class).queryBuilder();

			builder.where().eq("id", work_id);

			PreparedQuery<LocalWorks> queryWork = builder.prepare();

			List<LocalWorks> works = helper.createDao(LocalWorks.class).query(
					queryWork);

			if (works != null && works.size() > 0)
				work = works.get(0).toWorks();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return work;
	}

	/**
	 * Loads every work of the collection in show_order and then filters in Java, so the whole
	 * collection is read even for a narrow keyword.
	 */
	public List<Works> searchCollectionWorks(String collectionId, String keyword) {
		List<Works> results = new ArrayList<>();
		if (TextUtils.isEmpty(collectionId) || helper == null) {
			return results;
		}

		try {
			QueryBuilder<CollectionWorks, ?> builder = helper
					.createDao(CollectionWorks.class).queryBuilder();

			builder.where().eq("collection_id", collectionId);
			builder.orderBy("show_order", true);

			final PreparedQuery<CollectionWorks> query = builder.prepare();
			List<CollectionWorks> rows = helper.createDao(CollectionWorks.class).query(query);
			if (rows == null || rows.isEmpty()) {
				return results;
			}

			// Trimming turns a blank or whitespace-only keyword into an empty one, which
			// matchesKeyword treats as matching every row.
			final String keywordValue = keyword == null ? "" : keyword.trim();
			for (CollectionWorks row : rows) {
				if (row == null || !matchesKeyword(row, keywordValue)) {
					continue;
				}
				Works work = row.toWorks();
				// A row that matched is still dropped when its work has no displayable text.
				if (work != null && work.hasDisplayableText()) {
					results.add(work);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Returns works from every collection of the kind, grouped by collection show_order and then
	 * by each work's numeric show_order, with each work_id listed once.
	 */
	public List<Works> searchWorksByKind(String kindId, String keyword) {
		List<Works> results = new ArrayList<>();
		if (TextUtils.isEmpty(kindId) || helper == null) {
			return results;
		}

		try {
			QueryBuilder<Collections, ?> builder = helper.createDao(Collections.class).queryBuilder();
			builder.where().eq("kind_id", kindId);
			builder.orderBy("show_order", true);

			final PreparedQuery<Collections> query = builder.prepare();
			List<Collections> rows = helper.createDao(Collections.class).query(query);
			if (rows == null || rows.isEmpty()) {
				return results;
			}

			final LinkedHashMap<String, Integer> orderMap = new LinkedHashMap<>();
			final List<String> collectionIds = new ArrayList<>();
			for (Collections row : rows) {
				// Rows with empty or repeated ids are skipped, so a collection keeps its first
				// position.
				if (row == null || TextUtils.isEmpty(row.getId()) || orderMap.containsKey(row.getId())) {
					continue;
				}
				// orderMap.size() before the put is the next position. For example, rows A, B, A
				// give {A=0, B=1} and ids [A, B].
				orderMap.put(row.getId(), orderMap.size());
				collectionIds.add(row.getId());
			}
			if (collectionIds.isEmpty()) {
				return results;
			}

			QueryBuilder<CollectionWorks, ?> workBuilder = helper.createDao(CollectionWorks.class).queryBuilder();
			// One IN query fetches the works of all collections. Its row order is not relied on,
			// because the sort below sets the order.
			workBuilder.where().in("collection_id", collectionIds);
			final PreparedQuery<CollectionWorks> workQuery = workBuilder.prepare();
			List<CollectionWorks> workRows = helper.createDao(CollectionWorks.class).query(workQuery);
			if (workRows == null || workRows.isEmpty()) {
				return results;
			}

			// Sorts by collection position first, then by show_order parsed as a number. For
			// example, rows (B,"2"), (A,"10"), (A,"3") sort to A "3", A "10", B "2", whereas text
			// order would put "10" before "3". Collections.sort is stable, so equal keys keep
			// query order.
			java.util.Collections.sort(workRows, new Comparator<CollectionWorks>() {
				@Override
				public int compare(CollectionWorks first, CollectionWorks second) {
					final int firstOrder = orderIndexOf(orderMap, first == null ? null : first.getCollection_id());
					final int secondOrder = orderIndexOf(orderMap, second == null ? null : second.getCollection_id());
					if (firstOrder != secondOrder) {
						return Integer.compare(firstOrder, secondOrder);
					}
					return Integer.compare(parseOrderValue(first == null ? null : first.getShow_order()),
							parseOrderValue(second == null ? null : second.getShow_order()));
				}
			});

			// LinkedHashMap keeps insertion order, so the output follows the sort and the earliest
			// row for a work_id wins.
			final LinkedHashMap<String, Works> deduplicated = new LinkedHashMap<>();
			final String keywordValue = keyword == null ? "" : keyword.trim();
			for (CollectionWorks row : workRows) {
				// An id is recorded only after its row matches and converts, so a later row with
				// the same work_id can still supply that work.
				if (row == null || TextUtils.isEmpty(row.getWork_id()) || deduplicated.containsKey(row.getWork_id())) {
					continue;
				}
				if (!matchesKeyword(row, keywordValue)) {
					continue;
				}
				Works work = row.toWorks();
				if (work != null) {
					deduplicated.put(row.getWork_id(), work);
				}
			}
			results.addAll(deduplicated.values());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * An empty keyword accepts every row. Otherwise one of the three fields must contain the
	 * keyword.
	 */
	private boolean matchesKeyword(CollectionWorks row, String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return true;
		}
		return containsText(row.getWork_title(), keyword)
				|| containsText(row.getWork_author(), keyword)
				|| containsText(row.getWork_content(), keyword);
	}

	private boolean containsText(String value, String keyword) {
		return !TextUtils.isEmpty(value) && value.contains(keyword);
	}

	/**
	 * A null map, an empty id or an id not in the map gives Integer.MAX_VALUE, which places such
	 * works after every known collection.
	 */
	private static int orderIndexOf(Map<String, Integer> orderMap, String collectionId) {
		if (orderMap == null || TextUtils.isEmpty(collectionId)) {
			return Integer.MAX_VALUE;
		}
		Integer index = orderMap.get(collectionId);
		return index == null ? Integer.MAX_VALUE : index.intValue();
	}

	/**
	 * For example, " 7 " gives 7, while null, "" and "abc" give Integer.MAX_VALUE and sort last
	 * within their collection.
	 */
	private static int parseOrderValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return Integer.MAX_VALUE;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

}
