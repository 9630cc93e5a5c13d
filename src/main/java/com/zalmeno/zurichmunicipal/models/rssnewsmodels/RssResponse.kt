package com.zalmeno.zurichmunicipal.models.rssnewsmodels

/**
 * One page of the news feed: the JSON is an array of articles.
 */
class RssResponse : ArrayList<RssResponseItem>()
