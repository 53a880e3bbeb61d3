// Stand-in for Glide's DataFetcher: reads the data for one model.
package com.bumptech.glide.load.data

/**
 * Glide's declares loadData, cleanup and cancel; this declares none.
 */
interface DataFetcher
