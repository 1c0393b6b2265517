/*
 * Holds the generic List<Category> type so Gson can deserialize category lists.
 */
package app.project.ui

import com.evrivel.realityscan.model.Category

class CategoryListType : com.google.gson.reflect.TypeToken<List<Category>>()
