// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.http;

/** The answer of a finished request. */
public class ResponseInfo<T> {
}
