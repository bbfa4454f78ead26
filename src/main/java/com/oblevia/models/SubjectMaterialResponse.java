package com.oblevia.models;

/**
 * A subject material reply, kept whole as JSON in the content cache.
 */
public class SubjectMaterialResponse extends SuccessResponse {
}
