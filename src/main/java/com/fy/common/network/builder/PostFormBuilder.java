/*
 * Collects form params and files, then in build() writes them into one multipart/form-data body:
 * params first in map order, then files in the order they were added. The body is made here rather
 * than in OtherRequest. Because that body is not null, OtherRequest leaves the params out of the
 * query string.
 */
package com.fy.common.network.builder;

import com.fy.common.network.request.OtherRequest;
import com.fy.common.network.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST sent as one multipart form holding the params and every added file.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable
{
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file)
    {
        // Several files may share one field name, and each becomes its own part.
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build()
    {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (FileInput input : files)
        {
            // The part's type comes from the filename's extension, e.g. photo.jpg gives
            // image/jpeg. An unknown or missing extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(input.filename);
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            // The request body streams the file when the request is sent, not here, so the file
            // must still exist at that point.
            body.addFormDataPart(input.key, input.filename, RequestBody.create(mediaType, input.file));
        }
        return new OtherRequest(body.build(), null, "POST", url, tag, params, headers, id).build();
    }

    private static class FileInput
    {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file)
        {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
