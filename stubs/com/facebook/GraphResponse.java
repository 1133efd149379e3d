/* Stand-in for the Facebook SDK's GraphResponse: the reply of a Graph request, whose JSON object the callback gets beside it. */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
