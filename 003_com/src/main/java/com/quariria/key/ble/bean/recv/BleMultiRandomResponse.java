/*
 * Decodes a deprecated multi-connection random-number reply. After the base header parse, the
 * bytes past the 6-byte reply header are decrypted by DKTAHelper.decryptRandomData, and parseData
 * unpacks the result into randomData. An empty payload, a failed decryption or an exception while
 * unpacking ends in BleException(302). A short or undersized plaintext only leaves randomData
 * unset, so isSuccess reports false.
 */
package com.quariria.key.ble.bean.recv;

import com.quariria.key.business.customdata.annotation.ProtocolMessage;
import com.quariria.key.business.customdata.annotation.ProtocolParam;
import com.quariria.key.components.dependence.error.BleException;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.crypto.DKTAHelper;
import com.quariria.key.crypto.result.Result;
import com.quariria.key.tools.ByteTools;

/**
 * 多连接随机数
 */
@Deprecated
@ProtocolMessage(params =@ProtocolParam(flags=-112))
public class BleMultiRandomResponse extends BleBaseResponse {
  /** 随机数 */
  private byte[] randomData;

  /**
   * True only after parseData has filled randomData with at least one byte.
   */
  public boolean isSuccess() {
    if(randomData != null && randomData.length > 0) {
      return true;
    }
    return false;
  }

  public byte[] getRandomData() {
    return randomData;
  }

  @Override
  public void byte2proto(byte[] data, int idx, String identify)
    throws BleException {
    super.byte2proto(data, idx, identify);
    // 跳过6字节应答头
    idx += 6;
    // Example: a 46-byte frame parsed from idx 0 leaves 40 payload bytes, starting at offset 6.
    int dataLength = data.length - idx;
    if (dataLength > 0) {
      byte[] bytes = new byte[dataLength];
      System.arraycopy(data, idx, bytes, 0, dataLength);
      Result result = DKTAHelper.getInstance().decryptRandomData(identify, bytes);
      if(result.isSuccess()){
        try {
          // If the copy in parseData runs past the plaintext, for example when the declared length
          // is longer than the bytes that follow, the exception is caught here and becomes
          // BleException(302).
          parseData((byte[])result.getData());
        }catch (Exception e) {
          LogUtils.e(this,"多连接随机数解析失败, 数据为: "+ByteTools.hexBytes2String(bytes));
          throw new BleException(302);
        }
      } else {
        LogUtils.e(BleInnerCustomCiphertextResponse.class,"多连接随机数解密失败, 数据为: "+ByteTools.hexBytes2String(bytes));
        throw new BleException(302);
      }
    } else {
      LogUtils.e(BleInnerCustomCiphertextResponse.class,"获取多连接随机数，数据为空");
      throw new BleException(302);
    }
  }

  /**
   * 解析data数组, 数组格式:[1]-数据长度,[2-n]-有效数据
   */
  private void parseData(byte[] data) {
    if(data.length < 3) {
      LogUtils.e(this,"获取多连接随机数长度小于3，有可能是非标准数据");
      return;
    }
    // data[1] is a signed byte, so declared lengths from 128 to 255 read as negative and also stop
    // here; only lengths from 40 to 127 get past this check.
    if(data[1] < 40) {
      LogUtils.i(this,"获取多连接随机数长度小于40，该数据与规定长度不符合");
      return;
    }
    // The buffer is created only once, so a later decode on the same object copies into the length
    // that the first decode set.
    if(randomData == null) {
      randomData = new byte[data[1] & 0xff];
    }
    // Copies randomData.length bytes, starting after the two leading bytes; a declared length of
    // 40 needs a plaintext of at least 42 bytes.
    System.arraycopy(data, 2, randomData, 0, randomData.length);
  }
}
