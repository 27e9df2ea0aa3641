/*
 * Value type wrapping a list of log requests, together with a JSON encoder for it. create builds
 * the AutoValue implementation. createDataEncoder configures a JsonDataEncoderBuilder with
 * AutoBatchedLogRequestEncoder.CONFIG and omits null values. The list is encoded under the key
 * "logRequest".
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.annotations.Encodable;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.util.List;

@Encodable
@AutoValue
public abstract class LogRequest {
	@NonNull
	public static DataEncoder createDataEncoder() {
		return new JsonDataEncoderBuilder()
				.configureWith(com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder.CONFIG)
				.ignoreNullValues(true)
				.build();
	}
	
	@Encodable.Field(name = "logRequest")
	@NonNull
	public abstract List<com.google.android.datatransport.cct.internal.LogRequest> getLogRequests();
	
	@NonNull
	public static LogRequest create(@NonNull List<com.google.android.datatransport.cct.internal.LogRequest> logRequests) {
		return new AutoValue_LogRequest(logRequests);
	}
}
