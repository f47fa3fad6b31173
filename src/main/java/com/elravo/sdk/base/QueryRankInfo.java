package com.elravo.sdk.base;

/** The game's rank query, handed on to the channels. */
public class QueryRankInfo {
}
