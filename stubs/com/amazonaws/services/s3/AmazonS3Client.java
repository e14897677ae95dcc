// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.services.s3.model.*;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.Part;
import software.amazon.awssdk.services.s3.model.PutObjectResponse;
import software.amazon.awssdk.services.s3.model.UploadPartResponse;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The storage client: path-style requests to the endpoint, signed with Signature V4.
 */
public class AmazonS3Client {
        private final StaticCredentialsProvider credentials;
        private final ClientConfiguration configuration;
        /**
         * Stays null until setEndpoint runs, so every request method throws a NullPointerException
         * before that call, unlike the library's client, which works against its default endpoint
         * without one.
         */
        private S3Client s3;
        private S3Presigner presigner;

        public AmazonS3Client(PropertiesCredentials credentials, ClientConfiguration configuration) {
                this.credentials = StaticCredentialsProvider.create(AwsBasicCredentials.create(credentials.getAWSAccessKeyId(), credentials.getAWSSecretKey()));
                this.configuration = configuration;
        }

        /** A URL such as http://127.0.0.1:9000; a bare host name means https. */
        public void setEndpoint(String endpoint) {
                URI uri = URI.create(endpoint.contains("://") ? endpoint : "https://" + endpoint);
                S3Configuration pathStyle = S3Configuration.builder().pathStyleAccessEnabled(true).build();
                // Only the connection and socket timeouts are taken from the configuration; the
                // library's client also applies settings such as protocol, proxy and retries.
                s3 = S3Client.builder().endpointOverride(uri).region(Region.US_EAST_1).credentialsProvider(credentials)
                        .serviceConfiguration(pathStyle)
                        .requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
                        .responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
                        .httpClientBuilder(UrlConnectionHttpClient.builder()
                                .connectionTimeout(Duration.ofMillis(configuration.getConnectionTimeout()))
                                .socketTimeout(Duration.ofMillis(configuration.getSocketTimeout())))
                        .build();
                presigner = S3Presigner.builder().endpointOverride(uri).region(Region.US_EAST_1).credentialsProvider(credentials)
                        .serviceConfiguration(pathStyle).build();
        }

        /** AWS SDK v2 signs as its defaults say, so the options are not applied. */
        public void setS3ClientOptions(S3ClientOptions clientOptions) {
        }

        public PutObjectResult putObject(PutObjectRequest request) {
                // Only user metadata is sent, so content type and other standard headers set on
                // the request's metadata are dropped, unlike the library's client.
                PutObjectResponse response = s3.putObject(b -> b.bucket(request.getBucketName()).key(request.getKey())
                        .metadata(request.getMetadata().getUserMetadata()), RequestBody.fromFile(request.getFile()));
                // Only Content-Encoding is copied from the response, whereas the library's client
                // fills the result metadata from all response headers.
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentEncoding(response.sdkHttpResponse().firstMatchingHeader("Content-Encoding").orElse(null));
                return new PutObjectResult(eTag(response.eTag()), metadata);
        }

        public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
                return new InitiateMultipartUploadResult(s3.createMultipartUpload(b -> b.bucket(request.getBucketName())
                        .key(request.getKey()).metadata(request.getObjectMetadata().getUserMetadata())).uploadId());
        }

        public UploadPartResult uploadPart(UploadPartRequest request) throws IOException {
                try (InputStream in = new FileInputStream(request.getFile())) {
                        in.skipNBytes(request.getFileOffset());
                        UploadPartResponse response = s3.uploadPart(b -> b.bucket(request.getBucketName()).key(request.getKey())
                                .uploadId(request.getUploadId()).partNumber(request.getPartNumber()).contentMD5(request.getMd5Digest()),
                                RequestBody.fromInputStream(in, request.getPartSize()));
                        return new UploadPartResult(request.getPartNumber(), eTag(response.eTag()));
                }
        }

        public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) {
                List<CompletedPart> parts = new ArrayList<>();
                for (PartETag partETag : request.getPartETags()) {
                        parts.add(CompletedPart.builder().partNumber(partETag.getPartNumber()).eTag(partETag.getETag()).build());
                }
                return new CompleteMultipartUploadResult(eTag(s3.completeMultipartUpload(b -> b.bucket(request.getBucketName())
                        .key(request.getKey()).uploadId(request.getUploadId()).multipartUpload(m -> m.parts(parts))).eTag()));
        }

        public void abortMultipartUpload(AbortMultipartUploadRequest request) {
                s3.abortMultipartUpload(b -> b.bucket(request.getBucketName()).key(request.getKey()).uploadId(request.getUploadId()));
        }

        public PartListing listParts(ListPartsRequest request) {
                List<PartSummary> parts = new ArrayList<>();
                for (Part part : s3.listParts(b -> b.bucket(request.getBucketName()).key(request.getKey())
                        .uploadId(request.getUploadId())).parts()) {
                        parts.add(new PartSummary(part.partNumber(), part.size(), eTag(part.eTag())));
                }
                return new PartListing(parts);
        }

        /** Expires at the request's expiration, or 15 minutes from now when it has none. */
        public URL generatePresignedUrl(GeneratePresignedUrlRequest request) {
                Date expiration = request.getExpiration() != null ? request.getExpiration() : new Date(System.currentTimeMillis() + 15 * 60 * 1000);
                // Always presigns a GET, whereas the library's client signs for the HTTP method
                // set on the request.
                return presigner.presignGetObject(p -> p.signatureDuration(Duration.between(Instant.now(), expiration.toInstant()))
                        .getObjectRequest(g -> g.bucket(request.getBucketName()).key(request.getKey())
                                .overrideConfiguration(o -> request.getRequestParameters().forEach(o::putRawQueryParameter)))).url();
        }

        /** ETags are given without the quotes that the server puts around them. */
        private static String eTag(String eTag) {
                return eTag == null ? null : eTag.replace("\"", "");
        }
}
