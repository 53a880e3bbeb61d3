// Stand-in for Glide's data fetcher type: reads the data for one model.
package com.bumptech.glide.load.data

interface e
