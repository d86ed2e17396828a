package com.stripe.param;

import com.google.gson.annotations.SerializedName;
import com.stripe.net.ApiRequestParams;
import com.stripe.param.common.EmptyParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

@Getter
public class ShippingRateUpdateParams extends ApiRequestParams {
  /**
   * Whether the shipping rate can be used for new purchases.
   */
  @SerializedName("active")
  Boolean active;

  /**
   * Specifies which fields in the response should be expanded.
   */
  @SerializedName("expand")
  List<String> expand;

  /**
   * Holds keys that have no typed setter. Only putExtraParam and putAllExtraParam fill it, and it
   * stays null if neither is called.
   */
  @SerializedName("_stripe_java_extra_param_key")
  Map<String, Object> extraParams;

  /**
   * Set of <a href="https://stripe.com/docs/api/metadata">key-value pairs</a> that you can attach
   * to an object. Setting it to an {@link EmptyParam} clears it.
   */
  @SerializedName("metadata")
  Object metadata;

  /**
   * Private, so instances come only from Builder.build(). The builder's list and maps are stored
   * as they are, so adding to the builder after build() also changes the built params.
   */
  private ShippingRateUpdateParams(
      Boolean active, List<String> expand, Map<String, Object> extraParams, Object metadata) {
    this.active = active;
    this.expand = expand;
    this.extraParams = extraParams;
    this.metadata = metadata;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private Boolean active;

    private List<String> expand;

    private Map<String, Object> extraParams;

    private Object metadata;

    /** Finalize and obtain parameter instance from this builder. */
    public ShippingRateUpdateParams build() {
      return new ShippingRateUpdateParams(this.active, this.expand, this.extraParams, this.metadata);
    }

    /**
     * Whether the shipping rate can be used for new purchases.
     */
    public Builder setActive(Boolean active) {
      this.active = active;
      return this;
    }

    /**
     * The list is created on first use, so expand stays null rather than empty when never added
     * to. Duplicate entries are kept.
     */
    public Builder addExpand(String element) {
      if (this.expand == null) {
        this.expand = new ArrayList<>();
      }
      this.expand.add(element);
      return this;
    }

    /**
     * A null list makes addAll throw NullPointerException. An empty list still creates the expand
     * list.
     */
    public Builder addAllExpand(List<String> elements) {
      if (this.expand == null) {
        this.expand = new ArrayList<>();
      }
      this.expand.addAll(elements);
      return this;
    }

    /**
     * Add a key/value pair to `extraParams` map. A map is initialized for the first `put/putAll`
     * call, and subsequent calls add additional key/value pairs to the original map. See {@link
     * ShippingRateUpdateParams#extraParams} for the field documentation.
     */
    public Builder putExtraParam(String key, Object value) {
      if (this.extraParams == null) {
        this.extraParams = new HashMap<>();
      }
      // A repeated key replaces the earlier value.
      this.extraParams.put(key, value);
      return this;
    }

    /**
     * Add all map key/value pairs to `extraParams` map. A map is initialized for the first
     * `put/putAll` call, and subsequent calls add additional key/value pairs to the original map.
     * See {@link ShippingRateUpdateParams#extraParams} for the field documentation.
     */
    public Builder putAllExtraParam(Map<String, Object> map) {
      if (this.extraParams == null) {
        this.extraParams = new HashMap<>();
      }
      this.extraParams.putAll(map);
      return this;
    }

    /** Add a key/value pair to `metadata` map. A map is initialized for the first `put/putAll` call, and subsequent calls add additional key/value pairs to the original map. See {@link ShippingRateUpdateParams#metadata} for the field documentation. */
    @SuppressWarnings("unchecked")
    public Builder putMetadata(String key, String value) {
      // An EmptyParam clears metadata. The first put discards it and starts a new map, so the
      // request carries the added pairs instead of the clear. A map given to setMetadata(Map) is
      // written into directly.
      if (this.metadata == null || this.metadata instanceof EmptyParam) {
        this.metadata = new HashMap<String, String>();
      }
      ((Map<String, String>)this.metadata).put(key, value);
      return this;
    }

    /** Add all map key/value pairs to `metadata` map. A map is initialized for the first `put/putAll` call, and subsequent calls add additional key/value pairs to the original map. See {@link ShippingRateUpdateParams#metadata} for the field documentation. */
    @SuppressWarnings("unchecked")
    public Builder putAllMetadata(Map<String, String> map) {
      if (this.metadata == null || this.metadata instanceof EmptyParam) {
        this.metadata = new HashMap<String, String>();
      }
      ((Map<String, String>)this.metadata).putAll(map);
      return this;
    }

    /** Set value for `metadata`, overriding previously set values. See {@link ShippingRateUpdateParams#metadata} for the field documentation. */
    public Builder setMetadata(EmptyParam empty) {
      this.metadata = empty;
      return this;
    }

    /** Set value for `metadata`, overriding previously set values. See {@link ShippingRateUpdateParams#metadata} for the field documentation. */
    public Builder setMetadata(Map<String, String> map) {
      this.metadata = map;
      return this;
    }
  }
}
