package com.zenvizo.xtreamproiptv.utils.cache

import com.zenvizo.xtreamproiptv.models.CategoryModel

/** The live category list last built, kept in memory; null until built or after a refresh. */
class LiveCategoryCache private constructor() {
    /**
     * Set to null to make the next reader build the list again.
     */
    var categories: ArrayList<CategoryModel>? = null

    companion object {
        private val instance = LiveCategoryCache()

        /**
         * Never null despite the type; one instance lives as long as the process.
         */
        fun getInstance(): LiveCategoryCache? = instance
    }
}

/** The movie category list last built, kept in memory; null until built or after a refresh. */
class MovieCategoryCache private constructor() {
    var categories: ArrayList<CategoryModel>? = null

    companion object {
        private val instance = MovieCategoryCache()

        /**
         * Same single instance as the live cache.
         */
        fun getInstance(): MovieCategoryCache? = instance
    }
}

/** The series category list last built, kept in memory; null until built or after a refresh. */
class SeriesCategoryCache private constructor() {
    var categories: ArrayList<CategoryModel>? = null

    companion object {
        private val instance = SeriesCategoryCache()

        fun getInstance(): SeriesCategoryCache? = instance
    }
}
