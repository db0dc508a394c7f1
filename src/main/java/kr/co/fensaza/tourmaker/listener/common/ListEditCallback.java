/*
 * Contract for removing a given Serializable item and for applying a new order.
 */
package kr.co.fensaza.tourmaker.listener.common;

import java.io.Serializable;

public interface ListEditCallback {
    /**
     * 삭제처리
     */
    void delete(Serializable item);

    /**
     * 순서 변경
     */
    void sort();
}
