/*
 * Turns the error body of a failed Retrofit response into an APIError, parsing it with the
 * response converter of ServiceGeneratorWithToken's Retrofit instance so errors decode like normal
 * replies.
 */
package in.daldaza.businessrover.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                ServiceGeneratorWithToken.getRetrofit()
                        .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // If reading the body throws IOException, the caller still gets a non-null APIError,
            // with error null and callbackCode 0.
            return new APIError();
        }

        return error;
    }
}
