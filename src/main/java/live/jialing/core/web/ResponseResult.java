package live.jialing.core.web;

import org.springframework.http.ResponseEntity;

/**
 * REST接口的返回结果
 *
 * @param <T> 数据类型
 */
public class ResponseResult<T> {
    private final boolean success;
    private final T data;

    private ResponseResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> ResponseEntity<ResponseResult<T>> success(T data) {
        return ResponseEntity.ok(new ResponseResult<>(true, data));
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
