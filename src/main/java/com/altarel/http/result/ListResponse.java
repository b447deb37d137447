package com.altarel.http.result;

import java.util.List;

/**
 * The server's reply envelope for a list.
 */
public class ListResponse<T> extends ApiResponse<List<T>> {
}
