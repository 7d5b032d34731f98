/*
 * Wraps a payload in a body whose success flag is always true and returns it as an HTTP 200
 * response. The no-argument factory sends a null payload.
 */
package live.jialing.core.web;

import org.springframework.http.ResponseEntity;

/**
 * REST接口的返回结果
 *
 * @param <T> 数据类型
 */
public class ResponseResult<T> {
    private final boolean success = true;
    private final T data;

    private ResponseResult(T data) {
        this.data = data;
    }

    public static <T> ResponseEntity<ResponseResult<T>> success(T data) {
        return ResponseEntity.ok(new ResponseResult<>(data));
    }

    public static <T> ResponseEntity<ResponseResult<T>> success() {
        return success(null);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
