// Stand-in for the Facebook SDK (com.facebook): the reply to a Graph request (its JSON goes to the
// callback beside it).
package com.facebook;

public class GraphResponse {
}
