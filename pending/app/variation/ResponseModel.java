/*
 * Serializable response model with reference-typed fields, whose Companion supplies
 * ResponseModelSerializer for encoding and decoding.
 */
package app.variation;

import java.util.List;

import kotlinx.serialization.Serializable;

@Serializable
public final class ResponseModel {
    public static final ModelCompanion Companion = new ModelCompanion();

    public String title;

    public List<String> tags;

    public String description;

    public Integer code;

    public String url;
}
