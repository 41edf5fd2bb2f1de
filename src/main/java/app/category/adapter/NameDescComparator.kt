/*
 * Orders categories by name ignoring case, Z to A, by swapping the compared names; a null name
 * counts as empty and sorts last.
 */
package app.category.adapter

import com.zenvizo.xtreamproiptv.models.CategoryModel

internal object NameDescComparator : Comparator<CategoryModel> {
    override fun compare(model1: CategoryModel, model2: CategoryModel): Int {
        return (model2.categoryName
            ?: "").compareTo(model1.categoryName ?: "", ignoreCase = true)
    }
}
