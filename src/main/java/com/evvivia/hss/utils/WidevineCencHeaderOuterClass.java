package com.evvivia.hss.utils;

/**
 * Holder for the header message type; the private constructor keeps it from being instantiated.
 */
public final class WidevineCencHeaderOuterClass {
  private WidevineCencHeaderOuterClass() {}
  /**
   * The message declares no extensions, so registering them adds nothing to the registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Protobuf-lite message describing a Widevine CENC header.
   */
  public static final class WidevineCencHeader extends
      com.google.protobuf.GeneratedMessageLite<
          WidevineCencHeader, WidevineCencHeader.Builder> implements
      WidevineCencHeaderOrBuilder {
    /**
     * These start values match what the getters return for an unset field. Absence is tracked in
     * bitField0_, not by the value: a provider set to "" still reports hasProvider() true.
     */
    private WidevineCencHeader() {
      keyId_ = emptyProtobufList();
      provider_ = "";
      contentId_ = com.google.protobuf.ByteString.EMPTY;
      trackType_ = "";
      policy_ = "";
    }
    /**
     * Wire values of the algorithm field. Numbers other than 0 and 1 have no constant here.
     */
    public enum Algorithm
        implements com.google.protobuf.Internal.EnumLite {
      /**
       * <pre>
       * No encryption.
       * </pre>
       *
       * <code>UNENCRYPTED = 0;</code>
       */
      UNENCRYPTED(0),
      /**
       * <code>AESCTR = 1;</code>
       */
      AESCTR(1),
      ;

      /**
       * <pre>
       * No encryption.
       * </pre>
       *
       * <code>UNENCRYPTED = 0;</code>
       */
      public static final int UNENCRYPTED_VALUE = 0;
      /**
       * <code>AESCTR = 1;</code>
       */
      public static final int AESCTR_VALUE = 1;


      @java.lang.Override
      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static Algorithm valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for any number without a constant, for example 2 or -1, so callers must
       * handle null.
       */
      public static Algorithm forNumber(int value) {
        switch (value) {
          case 0: return UNENCRYPTED;
          case 1: return AESCTR;
          default: return null;
        }
      }

      /**
       * The protobuf runtime uses this map to turn wire numbers into constants; it uses the same
       * forNumber rules, including null for unknown numbers.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<Algorithm>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Algorithm> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Algorithm>() {
              @java.lang.Override
              public Algorithm findValueByNumber(int number) {
                return Algorithm.forNumber(number);
              }
            };

      private final int value;

      private Algorithm(int value) {
        this.value = value;
      }
    }

    /**
     * Presence bits, one per optional field: 0x01 algorithm, 0x02 provider, 0x04 content_id, 0x08
     * track_type, 0x10 policy, 0x20 crypto_period_index. key_id has no bit; it counts as present
     * when the list is non-empty.
     */
    private int bitField0_;
    public static final int ALGORITHM_FIELD_NUMBER = 1;
    private int algorithm_;
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     * @return Whether the algorithm field is set.
     */
    @java.lang.Override
    public boolean hasAlgorithm() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     * @return The algorithm.
     */
    @java.lang.Override
    public Algorithm getAlgorithm() {
      // algorithm_ may hold a number with no constant, for example one merged in from another
      // instance. That reads as UNENCRYPTED, while hasAlgorithm() still reports the bit.
      Algorithm result = Algorithm.forNumber(algorithm_);
      return result == null ? Algorithm.UNENCRYPTED : result;
    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     * @param value The algorithm to set.
     */
    private void setAlgorithm(Algorithm value) {
      // A null value throws NullPointerException here, before the presence bit is set.
      algorithm_ = value.getNumber();
      bitField0_ |= 0x00000001;
    }
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     */
    private void clearAlgorithm() {
      // The bit is cleared and the raw value reset together, so a later set of the bit cannot
      // expose a stale number.
      bitField0_ = (bitField0_ & ~0x00000001);
      algorithm_ = 0;
    }

    public static final int KEY_ID_FIELD_NUMBER = 2;
    private com.google.protobuf.Internal.ProtobufList<com.google.protobuf.ByteString> keyId_;
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @return A list containing the keyId.
     */
    @java.lang.Override
    public java.util.List<com.google.protobuf.ByteString>
        getKeyIdList() {
      return keyId_;
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @return The count of keyId.
     */
    @java.lang.Override
    public int getKeyIdCount() {
      return keyId_.size();
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @param index The index of the element to return.
     * @return The keyId at the given index.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getKeyId(int index) {
      return keyId_.get(index);
    }
    /**
     * After MAKE_IMMUTABLE the list refuses writes, so the first write takes a mutable copy. Later
     * writes reuse that copy while it stays modifiable.
     */
    private void ensureKeyIdIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.google.protobuf.ByteString> tmp = keyId_;
      if (!tmp.isModifiable()) {
        keyId_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @param index The index to set the value at.
     * @param value The keyId to set.
     */
    private void setKeyId(
        int index, com.google.protobuf.ByteString value) {
      // Calling getClass() on null throws NullPointerException, so a null element never reaches
      // the list.
      java.lang.Class<?> valueClass = value.getClass();
  ensureKeyIdIsMutable();
      keyId_.set(index, value);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @param value The keyId to add.
     */
    private void addKeyId(com.google.protobuf.ByteString value) {
      java.lang.Class<?> valueClass = value.getClass();
  ensureKeyIdIsMutable();
      keyId_.add(value);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @param values The keyId to add.
     */
    private void addAllKeyId(
        java.lang.Iterable<? extends com.google.protobuf.ByteString> values) {
      // The list is made writable before the library appends each element of values.
      ensureKeyIdIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, keyId_);
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    private void clearKeyId() {
      // A fresh empty list replaces the field instead of clearing it in place, so an immutable
      // list is never written to.
      keyId_ = emptyProtobufList();
    }

    public static final int PROVIDER_FIELD_NUMBER = 3;
    private java.lang.String provider_;
    /**
     * <code>optional string provider = 3;</code>
     * @return Whether the provider field is set.
     */
    @java.lang.Override
    public boolean hasProvider() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string provider = 3;</code>
     * @return The provider.
     */
    @java.lang.Override
    public java.lang.String getProvider() {
      return provider_;
    }
    /**
     * <code>optional string provider = 3;</code>
     * @return The bytes for provider.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getProviderBytes() {
      // Encodes to UTF-8 on every call; the result is not cached.
      return com.google.protobuf.ByteString.copyFromUtf8(provider_);
    }
    /**
     * <code>optional string provider = 3;</code>
     * @param value The provider to set.
     */
    private void setProvider(
        java.lang.String value) {
      // Null throws NullPointerException here, before the presence bit or the field changes.
      java.lang.Class<?> valueClass = value.getClass();
  bitField0_ |= 0x00000002;
      provider_ = value;
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    private void clearProvider() {
      bitField0_ = (bitField0_ & ~0x00000002);
      // Resets to the default instance's value (""), so getProvider() matches an instance that
      // never set it.
      provider_ = getDefaultInstance().getProvider();
    }
    /**
     * <code>optional string provider = 3;</code>
     * @param value The bytes for provider to set.
     */
    private void setProviderBytes(
        com.google.protobuf.ByteString value) {
      // Null is rejected before decoding. Malformed UTF-8 in value is decoded as it stands, not
      // rejected.
      if (value == null) { throw new NullPointerException(); }
      provider_ = value.toStringUtf8();
      bitField0_ |= 0x00000002;
    }

    public static final int CONTENT_ID_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString contentId_;
    /**
     * <code>optional bytes content_id = 4;</code>
     * @return Whether the contentId field is set.
     */
    @java.lang.Override
    public boolean hasContentId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     * @return The contentId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getContentId() {
      return contentId_;
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     * @param value The contentId to set.
     */
    private void setContentId(com.google.protobuf.ByteString value) {
      // Null throws NullPointerException here, so contentId_ never becomes null.
      java.lang.Class<?> valueClass = value.getClass();
  bitField0_ |= 0x00000004;
      contentId_ = value;
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    private void clearContentId() {
      bitField0_ = (bitField0_ & ~0x00000004);
      contentId_ = getDefaultInstance().getContentId();
    }

    public static final int TRACK_TYPE_FIELD_NUMBER = 5;
    private java.lang.String trackType_;
    /**
     * <code>optional string track_type = 5;</code>
     * @return Whether the trackType field is set.
     */
    @java.lang.Override
    public boolean hasTrackType() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional string track_type = 5;</code>
     * @return The trackType.
     */
    @java.lang.Override
    public java.lang.String getTrackType() {
      return trackType_;
    }
    /**
     * <code>optional string track_type = 5;</code>
     * @return The bytes for trackType.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTrackTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(trackType_);
    }
    /**
     * <code>optional string track_type = 5;</code>
     * @param value The trackType to set.
     */
    private void setTrackType(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  bitField0_ |= 0x00000008;
      trackType_ = value;
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    private void clearTrackType() {
      bitField0_ = (bitField0_ & ~0x00000008);
      trackType_ = getDefaultInstance().getTrackType();
    }
    /**
     * <code>optional string track_type = 5;</code>
     * @param value The bytes for trackType to set.
     */
    private void setTrackTypeBytes(
        com.google.protobuf.ByteString value) {
      // Null is rejected before decoding, so trackType_ stays non-null.
      if (value == null) { throw new NullPointerException(); }
      trackType_ = value.toStringUtf8();
      bitField0_ |= 0x00000008;
    }

    public static final int POLICY_FIELD_NUMBER = 6;
    private java.lang.String policy_;
    /**
     * <code>optional string policy = 6;</code>
     * @return Whether the policy field is set.
     */
    @java.lang.Override
    public boolean hasPolicy() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string policy = 6;</code>
     * @return The policy.
     */
    @java.lang.Override
    public java.lang.String getPolicy() {
      return policy_;
    }
    /**
     * <code>optional string policy = 6;</code>
     * @return The bytes for policy.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getPolicyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(policy_);
    }
    /**
     * <code>optional string policy = 6;</code>
     * @param value The policy to set.
     */
    private void setPolicy(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  bitField0_ |= 0x00000010;
      policy_ = value;
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    private void clearPolicy() {
      bitField0_ = (bitField0_ & ~0x00000010);
      policy_ = getDefaultInstance().getPolicy();
    }
    /**
     * <code>optional string policy = 6;</code>
     * @param value The bytes for policy to set.
     */
    private void setPolicyBytes(
        com.google.protobuf.ByteString value) {
      // Null is rejected before decoding, so policy_ stays non-null.
      if (value == null) { throw new NullPointerException(); }
      policy_ = value.toStringUtf8();
      bitField0_ |= 0x00000010;
    }

    public static final int CRYPTO_PERIOD_INDEX_FIELD_NUMBER = 7;
    private int cryptoPeriodIndex_;
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     * @return Whether the cryptoPeriodIndex field is set.
     */
    @java.lang.Override
    public boolean hasCryptoPeriodIndex() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     * @return The cryptoPeriodIndex.
     */
    @java.lang.Override
    public int getCryptoPeriodIndex() {
      // The field is uint32 but is held in a Java int. Values above 2147483647 read back as
      // negative; for example 4294967295 reads as -1.
      return cryptoPeriodIndex_;
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     * @param value The cryptoPeriodIndex to set.
     */
    private void setCryptoPeriodIndex(int value) {
      // Any int is accepted. Negative values are written as their unsigned 32-bit equivalent.
      bitField0_ |= 0x00000020;
      cryptoPeriodIndex_ = value;
    }
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     */
    private void clearCryptoPeriodIndex() {
      bitField0_ = (bitField0_ & ~0x00000020);
      cryptoPeriodIndex_ = 0;
    }

    /**
     * Writes fields in ascending field-number order, then the unknown fields. getSerializedSize
     * must add up exactly these same parts.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, algorithm_);
      }
      // Every element is written with tag 2, including empty byte strings and duplicates. An empty
      // list writes nothing.
      for (int i = 0; i < keyId_.size(); i++) {
        output.writeBytes(2, keyId_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeString(3, getProvider());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeString(5, getTrackType());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeString(6, getPolicy());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // writeUInt32 treats the int as unsigned: -1 goes out as 4294967295, a 5-byte varint.
        output.writeUInt32(7, cryptoPeriodIndex_);
      }
      unknownFields.writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // -1 means the size has not been computed yet. Once stored, the size is reused and does not
      // follow later field changes.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // For example, algorithm AESCTR costs 2 bytes: a 1-byte tag and a 1-byte varint holding 1.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, algorithm_);
      }
      {
        // Each element costs its length varint plus its data. For example, two 16-byte key ids
        // give 17 + 17 = 34 bytes.
        int dataSize = 0;
        for (int i = 0; i < keyId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(keyId_.get(i));
        }
        size += dataSize;
        // Field number 2 fits in a one-byte tag, so each element adds 1 byte. The two 16-byte ids
        // above total 36 bytes.
        size += 1 * getKeyIdList().size();
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getProvider());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(5, getTrackType());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(6, getPolicy());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, cryptoPeriodIndex_);
      }
      // Unknown fields, such as an unrecognised algorithm number, count toward the size because
      // writeTo emits them.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * All parse overloads delegate to the library with the default instance as the template.
     * Malformed input throws InvalidProtocolBufferException rather than returning a partial
     * message.
     */
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then parses exactly that many bytes as one message.
     */
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the default instance, so every field begins unset.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader prototype) {
      // Only the fields set on prototype are copied; key ids are appended.
      return ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    /**
     * Each mutator calls copyOnWrite() first, so a message already built from this builder is not
     * changed by later calls.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader, Builder> implements
        WidevineCencHeaderOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional Algorithm algorithm = 1;</code>
       * @return Whether the algorithm field is set.
       */
      @java.lang.Override
      public boolean hasAlgorithm() {
        return instance.hasAlgorithm();
      }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       * @return The algorithm.
       */
      @java.lang.Override
      public Algorithm getAlgorithm() {
        return instance.getAlgorithm();
      }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       * @param value The algorithm to set.
       * @return This builder for chaining.
       */
      public Builder setAlgorithm(Algorithm value) {
        copyOnWrite();
        instance.setAlgorithm(value);
        return this;
        }
      /**
       * <code>optional Algorithm algorithm = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearAlgorithm() {
        copyOnWrite();
        instance.clearAlgorithm();
        return this;
      }

      /**
       * <code>repeated bytes key_id = 2;</code>
       * @return A list containing the keyId.
       */
      @java.lang.Override
      public java.util.List<com.google.protobuf.ByteString>
          getKeyIdList() {
        // Read-only view, so callers cannot change the builder's list without going through
        // copyOnWrite().
        return java.util.Collections.unmodifiableList(
            instance.getKeyIdList());
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @return The count of keyId.
       */
      @java.lang.Override
      public int getKeyIdCount() {
        return instance.getKeyIdCount();
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @param index The index of the element to return.
       * @return The keyId at the given index.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getKeyId(int index) {
        return instance.getKeyId(index);
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @param index The index to set the value at.
       * @param value The keyId to set.
       * @return This builder for chaining.
       */
      public Builder setKeyId(
          int index, com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setKeyId(index, value);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @param value The keyId to add.
       * @return This builder for chaining.
       */
      public Builder addKeyId(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.addKeyId(value);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @param values The keyId to add.
       * @return This builder for chaining.
       */
      public Builder addAllKeyId(
          java.lang.Iterable<? extends com.google.protobuf.ByteString> values) {
        copyOnWrite();
        instance.addAllKeyId(values);
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearKeyId() {
        copyOnWrite();
        instance.clearKeyId();
        return this;
      }

      /**
       * <code>optional string provider = 3;</code>
       * @return Whether the provider field is set.
       */
      @java.lang.Override
      public boolean hasProvider() {
        return instance.hasProvider();
      }
      /**
       * <code>optional string provider = 3;</code>
       * @return The provider.
       */
      @java.lang.Override
      public java.lang.String getProvider() {
        return instance.getProvider();
      }
      /**
       * <code>optional string provider = 3;</code>
       * @return The bytes for provider.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getProviderBytes() {
        return instance.getProviderBytes();
      }
      /**
       * <code>optional string provider = 3;</code>
       * @param value The provider to set.
       * @return This builder for chaining.
       */
      public Builder setProvider(
          java.lang.String value) {
        copyOnWrite();
        instance.setProvider(value);
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearProvider() {
        copyOnWrite();
        instance.clearProvider();
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       * @param value The bytes for provider to set.
       * @return This builder for chaining.
       */
      public Builder setProviderBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setProviderBytes(value);
        return this;
      }

      /**
       * <code>optional bytes content_id = 4;</code>
       * @return Whether the contentId field is set.
       */
      @java.lang.Override
      public boolean hasContentId() {
        return instance.hasContentId();
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       * @return The contentId.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getContentId() {
        return instance.getContentId();
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       * @param value The contentId to set.
       * @return This builder for chaining.
       */
      public Builder setContentId(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setContentId(value);
        return this;
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearContentId() {
        copyOnWrite();
        instance.clearContentId();
        return this;
      }

      /**
       * <code>optional string track_type = 5;</code>
       * @return Whether the trackType field is set.
       */
      @java.lang.Override
      public boolean hasTrackType() {
        return instance.hasTrackType();
      }
      /**
       * <code>optional string track_type = 5;</code>
       * @return The trackType.
       */
      @java.lang.Override
      public java.lang.String getTrackType() {
        return instance.getTrackType();
      }
      /**
       * <code>optional string track_type = 5;</code>
       * @return The bytes for trackType.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getTrackTypeBytes() {
        return instance.getTrackTypeBytes();
      }
      /**
       * <code>optional string track_type = 5;</code>
       * @param value The trackType to set.
       * @return This builder for chaining.
       */
      public Builder setTrackType(
          java.lang.String value) {
        copyOnWrite();
        instance.setTrackType(value);
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearTrackType() {
        copyOnWrite();
        instance.clearTrackType();
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       * @param value The bytes for trackType to set.
       * @return This builder for chaining.
       */
      public Builder setTrackTypeBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setTrackTypeBytes(value);
        return this;
      }

      /**
       * <code>optional string policy = 6;</code>
       * @return Whether the policy field is set.
       */
      @java.lang.Override
      public boolean hasPolicy() {
        return instance.hasPolicy();
      }
      /**
       * <code>optional string policy = 6;</code>
       * @return The policy.
       */
      @java.lang.Override
      public java.lang.String getPolicy() {
        return instance.getPolicy();
      }
      /**
       * <code>optional string policy = 6;</code>
       * @return The bytes for policy.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getPolicyBytes() {
        return instance.getPolicyBytes();
      }
      /**
       * <code>optional string policy = 6;</code>
       * @param value The policy to set.
       * @return This builder for chaining.
       */
      public Builder setPolicy(
          java.lang.String value) {
        copyOnWrite();
        instance.setPolicy(value);
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearPolicy() {
        copyOnWrite();
        instance.clearPolicy();
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       * @param value The bytes for policy to set.
       * @return This builder for chaining.
       */
      public Builder setPolicyBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPolicyBytes(value);
        return this;
      }

      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       * @return Whether the cryptoPeriodIndex field is set.
       */
      @java.lang.Override
      public boolean hasCryptoPeriodIndex() {
        return instance.hasCryptoPeriodIndex();
      }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       * @return The cryptoPeriodIndex.
       */
      @java.lang.Override
      public int getCryptoPeriodIndex() {
        return instance.getCryptoPeriodIndex();
      }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       * @param value The cryptoPeriodIndex to set.
       * @return This builder for chaining.
       */
      public Builder setCryptoPeriodIndex(int value) {
        copyOnWrite();
        instance.setCryptoPeriodIndex(value);
        return this;
        }
      /**
       * <code>optional uint32 crypto_period_index = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearCryptoPeriodIndex() {
        copyOnWrite();
        instance.clearCryptoPeriodIndex();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      // Single entry point the protobuf-lite runtime calls for construction, freezing, merging,
      // parsing and parser lookup.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // key_id is the only mutable field. Strings, ByteStrings and ints need no freezing.
          keyId_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          com.google.protobuf.GeneratedMessageLite.Visitor visitor =
              (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
          com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader other =
              (com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader) arg1;
          // Merge rules come from the visitor. Optional fields pass their presence bits, so
          // whether one is set decides which value wins.
          algorithm_ = visitor.visitInt(hasAlgorithm(), algorithm_,
              other.hasAlgorithm(), other.algorithm_);
          // The repeated field has no presence bit; the visitor combines the two lists.
          keyId_ = visitor.visitList(keyId_, other.keyId_);
          provider_ = visitor.visitString(hasProvider(), provider_,
              other.hasProvider(), other.provider_);
          contentId_ = visitor.visitByteString(hasContentId(), contentId_,
              other.hasContentId(), other.contentId_);
          trackType_ = visitor.visitString(hasTrackType(), trackType_,
              other.hasTrackType(), other.trackType_);
          policy_ = visitor.visitString(hasPolicy(), policy_,
              other.hasPolicy(), other.policy_);
          cryptoPeriodIndex_ = visitor.visitInt(hasCryptoPeriodIndex(), cryptoPeriodIndex_,
              other.hasCryptoPeriodIndex(), other.cryptoPeriodIndex_);
          // Only a merge carries presence over: a field set on other becomes set here.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          try {
            boolean done = false;
            // Reads until tag 0, which marks the end of input, or until parseUnknownField reports
            // an end-group tag.
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag = field number << 3 | wire type. 8 = 1 << 3 | 0 is field 1 as a varint.
                case 8: {
                  int rawValue = input.readEnum();
                  Algorithm value = Algorithm.forNumber(rawValue);
                  // An unknown number leaves hasAlgorithm() false. It is still written back out as
                  // field 1 by writeTo.
                  if (value == null) {
                    // Unknown enum values are kept as unknown fields.
                    super.mergeVarintField(1, rawValue);
                  } else {
                    bitField0_ |= 0x00000001;
                    algorithm_ = rawValue;
                  }
                  break;
                }
                // 18 = 2 << 3 | 2, field 2 length-delimited. Each occurrence appends, so repeated
                // or duplicate ids are all kept in wire order.
                case 18: {
                  ensureKeyIdIsMutable();
                  keyId_.add(input.readBytes());
                  break;
                }
                // 26 = 3 << 3 | 2. If provider appears twice, the last value wins.
                case 26: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000002;
                  provider_ = s;
                  break;
                }
                // 34 = 4 << 3 | 2; a later occurrence replaces an earlier one.
                case 34: {
                  bitField0_ |= 0x00000004;
                  contentId_ = input.readBytes();
                  break;
                }
                // 42 = 5 << 3 | 2; the last occurrence wins.
                case 42: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000008;
                  trackType_ = s;
                  break;
                }
                // 50 = 6 << 3 | 2; the last occurrence wins.
                case 50: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000010;
                  policy_ = s;
                  break;
                }
                // 56 = 7 << 3 | 0, a varint. readUInt32 keeps the low 32 bits, so a value above
                // 4294967295 is truncated.
                case 56: {
                  bitField0_ |= 0x00000020;
                  cryptoPeriodIndex_ = input.readUInt32();
                  break;
                }
                // Unrecognised tags are kept as unknown fields, so writeTo emits them again.
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // The error carries this partly filled message and is wrapped in an unchecked
            // exception so it can leave this method.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            // Plain I/O errors are turned into InvalidProtocolBufferException, so callers catch
            // one exception type.
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // After a stream merge, control falls into this case, so MERGE_FROM_STREAM also returns
          // DEFAULT_INSTANCE. The parsed fields live in this instance.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader> parser = PARSER;
          // Double-checked lazy creation. The local copy reads the volatile field once on the fast
          // path, and the class lock ensures only one parser is published.
          if (parser == null) {
            synchronized (com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
    }
        default:
          // Any operation not handled above is rejected.
          throw new UnsupportedOperationException();
      }
    }


    private static final com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader DEFAULT_INSTANCE;
    static {
      // DEFAULT_INSTANCE must be assigned before any clear method calls getDefaultInstance().
      // makeImmutable() then freezes its key id list, so writers must copy it first.
      WidevineCencHeader defaultInstance = new WidevineCencHeader();
      DEFAULT_INSTANCE = defaultInstance;
      defaultInstance.makeImmutable();
    }

    public static com.evvivia.hss.utils.WidevineCencHeaderOuterClass.WidevineCencHeader getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Volatile so that a parser published under the lock is seen fully built by threads that skip
     * the lock.
     */
    private static volatile com.google.protobuf.Parser<WidevineCencHeader> PARSER;

    public static com.google.protobuf.Parser<WidevineCencHeader> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read accessors shared by the message and its Builder, so code can read either one the same
   * way.
   */
  public interface WidevineCencHeaderOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional Algorithm algorithm = 1;</code>
     * @return Whether the algorithm field is set.
     */
    boolean hasAlgorithm();
    /**
     * <code>optional Algorithm algorithm = 1;</code>
     * @return The algorithm.
     */
    WidevineCencHeader.Algorithm getAlgorithm();

    /**
     * <code>repeated bytes key_id = 2;</code>
     * @return A list containing the keyId.
     */
    java.util.List<com.google.protobuf.ByteString> getKeyIdList();
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @return The count of keyId.
     */
    int getKeyIdCount();
    /**
     * <code>repeated bytes key_id = 2;</code>
     * @param index The index of the element to return.
     * @return The keyId at the given index.
     */
    com.google.protobuf.ByteString getKeyId(int index);

    /**
     * <code>optional string provider = 3;</code>
     * @return Whether the provider field is set.
     */
    boolean hasProvider();
    /**
     * <code>optional string provider = 3;</code>
     * @return The provider.
     */
    java.lang.String getProvider();
    /**
     * <code>optional string provider = 3;</code>
     * @return The bytes for provider.
     */
    com.google.protobuf.ByteString
        getProviderBytes();

    /**
     * <code>optional bytes content_id = 4;</code>
     * @return Whether the contentId field is set.
     */
    boolean hasContentId();
    /**
     * <code>optional bytes content_id = 4;</code>
     * @return The contentId.
     */
    com.google.protobuf.ByteString getContentId();

    /**
     * <code>optional string track_type = 5;</code>
     * @return Whether the trackType field is set.
     */
    boolean hasTrackType();
    /**
     * <code>optional string track_type = 5;</code>
     * @return The trackType.
     */
    java.lang.String getTrackType();
    /**
     * <code>optional string track_type = 5;</code>
     * @return The bytes for trackType.
     */
    com.google.protobuf.ByteString
        getTrackTypeBytes();

    /**
     * <code>optional string policy = 6;</code>
     * @return Whether the policy field is set.
     */
    boolean hasPolicy();
    /**
     * <code>optional string policy = 6;</code>
     * @return The policy.
     */
    java.lang.String getPolicy();
    /**
     * <code>optional string policy = 6;</code>
     * @return The bytes for policy.
     */
    com.google.protobuf.ByteString
        getPolicyBytes();

    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     * @return Whether the cryptoPeriodIndex field is set.
     */
    boolean hasCryptoPeriodIndex();
    /**
     * <code>optional uint32 crypto_period_index = 7;</code>
     * @return The cryptoPeriodIndex.
     */
    int getCryptoPeriodIndex();
  }
}
