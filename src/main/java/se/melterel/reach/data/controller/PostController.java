/*
 * Declares one check: whether posting to the given URL is allowed.
 */
package se.melterel.reach.data.controller;

public interface PostController {
    boolean isPostAllowed(String url);
}
