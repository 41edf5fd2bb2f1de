/*
 * Orders categories by name ignoring case; a null name counts as empty and sorts first, so "apple"
 * precedes "Banana".
 */
package app.category.adapter

import com.zenvizo.xtreamproiptv.models.CategoryModel

internal object NameAscComparator : Comparator<CategoryModel> {
    override fun compare(model1: CategoryModel, model2: CategoryModel): Int {
        return (model1.categoryName
            ?: "").compareTo(model2.categoryName ?: "", ignoreCase = true)
    }
}
