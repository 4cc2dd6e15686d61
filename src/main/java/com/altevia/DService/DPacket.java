package com.altevia.DService;

/**
 * Packet 검사용 Class
 * 
 */
public class DPacket {
	
	private static final String TAG = "SDI_PACKET";
	private static final boolean D = false;
	
	/**
	 * Field widths per packet ID, where the column index is the ID (0 TXT, 1 TXT_CLS, 2 OBJ). The
	 * header before SIZ is 7, 23 and 12 bytes.
	 */
	public static final byte[] PID_LEN = {1, 1, 1};
	public static final byte[] STX_LEN = {1, 1, 1};
	public static final byte[] DIR_LEN = {0, 0, 1};
	public static final byte[] TAR_LEN = {4, 20, 4};
	public static final byte[] CMD_LEN = {1, 1, 1};
	public static final byte[] SEQ_LEN = {0, 0, 4};
	public static final byte[] SIZ_LEN = {4, 4, 4};
	public static final byte[] DAT_LEN = {0, 0, 0};
	public static final byte[] CHK_LEN = {0, 0, 0};
	public static final byte[] ETX_LEN = {1, 1, 1};
	
	// ACTION to Targeted service
	public static final byte DIR_ACTION = 0;
	// REACTION From Target service
	public static final byte DIR_REACTION = 1;
	/**
	 * Only the first byte is used, because STX_LEN is 1 for every ID.
	 */
	public static final byte[] STX = new byte[2];
	public static final byte[] ETX = new byte[]{0x07};
	
	// Packet ID, packet 구분용 ID 
	public static final byte PID_TXT = 0;
	public static final byte PID_TXT_CLS = 1;
	public static final byte PID_OBJ = 2;
	public static final byte CMD_NORMAL = 0;
	public static final byte CMD_MOUSE = 1;        	// 마우스 이벤트 req!!
	public static final byte CMD_TOUCH = 2;        	// 터치스크린 이벤트 req!!
	public static final byte CMD_KBD_KEYCODE = 3;	
	public static final byte CMD_KBD_MSG = 4;
	public static final byte CMD_POPUP = 5;
	public static final byte CMD_EXECUTE = 7;

	/**
	 * Must equal the length of PID and of every *_LEN table.
	 */
	public static final short PACKET_CNT = 3;
	public static final byte CMD_0 = 0;
	public static final byte CMD_1 = 1;
	public static final byte CMD_2 = 2;
	public static final byte CMD_3 = 3;
	public static final byte CMD_4 = 4;
	
	public static final byte CMD_OBJ_START = 1;
	public static final byte CMD_OBJ_END = -1;
	
	public static final byte CMD_OBJ_GROUP_START = 2;
	public static final byte CMD_OBJ_GROUP_END = -2;
	
	public static final byte STX_RECV_DATA = 0;
	public static final byte STX_RECV_PACK = 1;
	public static final byte CMD_OBJ_SEND = 3;
	
	// byteStream 저장 탐색용 변수
	public static int[] mLen_Bef_SIZ = new int[PACKET_CNT];
	public static int[] mLen_Aft_SIZ = new int[PACKET_CNT];
	public static int[] mLen_Except_DAT = new int[PACKET_CNT];

	// 하나의 패킷에 해당 packet ID
	public byte mPacketID = 0;
	public byte[] mTargetID;
	
	/**
	 * SubBytes(PID, id, id+1) makes byte 0 of every packet its own ID, which the single-argument
	 * readers rely on.
	 */
	public byte[] 	PID = {0,1,2};
	public byte[] 	DIR = new byte[2];
	public byte[] 	TAR = new byte[20];
	public byte[] 	CMD = new byte[2];
	public byte[] 	SEQ = new byte[4];
	public byte[] 	SIZ = new byte[4];
	public byte[] 	DAT = null;
	public byte[] 	CHK = new byte[2];
	
	public byte[][] mPack_Bef_DAT = new byte[PACKET_CNT][];  // 데이터패킷 앞쪽 부분
	public byte[][] mPack_Aft_DAT = new byte[PACKET_CNT][];  // 데이터패킷 뒷쪽 부분
	
	/**
	 * default constructor, 
	 */
	DPacket() {
		// Shares the TAR array rather than copying it.
		this.mTargetID = TAR;
		init();
	}
	
	/**
	 * Constructor
	 * @param aPacketID packet ID
	 * @param aTargetID 특정 App을 지정하기 위한 ID, 20Bytes string format
	 */
	public DPacket(byte aPacketID, byte[] aTargetID) {
		this.mPacketID = aPacketID;
		this.mTargetID = aTargetID;
		init();
	}
	
	/**
	 * Packet header, DIR + App에 대한 명령 + Seq (앞)
	 * 			   , ChkSum + ETX(데이터 뒤쪽)
	 * 해당 PACKET ID 만큼의 Packet Header를 만든다. 물론. STX 는 고정값
	 */
	void init() {
		for(int id=0; id < PACKET_CNT; id++) {			
			// Only the instance's own packet ID gets mTargetID. The other IDs keep the default
			// TAR.
			mPack_Bef_DAT[id] = Utils.CombineBytes(
					Utils.CombineBytes(
							Utils.SubBytes(PID , id, id+1),
							Utils.SubBytes(STX , 0, STX_LEN[id]),
							Utils.SubBytes(DIR , 0, DIR_LEN[id]),
							Utils.SubBytes(((id==mPacketID) ? mTargetID: TAR),0, TAR_LEN[id])),
					Utils.SubBytes(CMD , 0, CMD_LEN[id]),
					Utils.SubBytes(SEQ , 0, SEQ_LEN[id]));
			
			mPack_Aft_DAT[id] = Utils.CombineBytes(
					Utils.SubBytes(CHK ,0,CHK_LEN[id]),
					Utils.SubBytes(ETX ,0,ETX_LEN[id]));
			
			mLen_Bef_SIZ[id] = PID_LEN[id] + STX_LEN[id]+ DIR_LEN[id] + TAR_LEN[id]
								+ CMD_LEN[id] + SEQ_LEN[id];
			
			mLen_Aft_SIZ[id] = CHK_LEN[id] + ETX_LEN[id];
			
			// Total overhead without data is 12, 28 and 17 bytes for IDs 0, 1 and 2.
			mLen_Except_DAT[id] = mLen_Bef_SIZ[id] + SIZ_LEN[id] + mLen_Aft_SIZ[id];
		}
	}
	
	/**
	 * Data를 앞서 고정된 Packet 으로 Make 한다.
	 * @param aData 보낼 String type의 Data
	 * @return 앞, 뒤 header가 붙여진 String type의 Packet
	 */
	public String make(String aData) {
		// SIZ is the data length in decimal, zero-padded to 4 digits: "hello" gives "0005". Data
		// must stay at most 9999 long to keep the layout fixed.
		return new String(mPack_Bef_DAT[mPacketID]) + String.format( "%0" + SIZ_LEN[mPacketID]  + "d" , aData.length()) +aData+ new String(mPack_Aft_DAT[mPacketID]);
	}
	
	/**
	 * Byte 단위로 된 Data를 앞서 고정된 Packet 으로 Make 한다.
	 * @param aData 보낼 byte array type의 Data
	 * @return 앞, 뒤 header가 붙여진 byte array type의 Packet
	 */
	public byte[] make(byte[] aData) {
		return Utils.CombineBytes(
				mPack_Bef_DAT[mPacketID], 
				 String.format( "%0" + SIZ_LEN[mPacketID]  + "d" , aData.length).getBytes(),
				aData,
				mPack_Aft_DAT[mPacketID]);
	}
	
	public byte[] make(byte aCMD, byte[] aData) {
		boolean sRet = true;
			
		byte[] sBuf = Utils.CombineBytes(
				mPack_Bef_DAT[mPacketID], 
				 String.format( "%0" + SIZ_LEN[mPacketID]  + "d" , aData.length).getBytes(),
				aData,
				mPack_Aft_DAT[mPacketID]);
		
		// A zero aCMD keeps the header's CMD byte. The CMD offset is 6, 22 or 7 by ID.
		sRet &= (aCMD!=0);
		sRet &= (CMD_LEN[mPacketID] == 1);
		if(sRet) {	
			int position = PID_LEN[mPacketID]+STX_LEN[mPacketID]+DIR_LEN[mPacketID]+TAR_LEN[mPacketID];
			sBuf[position] = aCMD;
		}
		
		return sBuf;
	}

	/**
	 * Byte 단위로 된 Data를 앞서 고정된 Packet 으로 Make 한다.
	 * aData 중 앞쪽 aLength 만큼만 사용하고, CMD 위치에 aCMD를 넣는다.
	 * @param aData 보낼 byte array type의 Data
	 * @return 앞, 뒤 header가 붙여진 byte array type의 Packet
	 */
	public byte[] make(byte aCMD, byte[] aData, int aLength) {
		boolean sRet = true;
	
		int length = aLength;
		if(aLength==0) length = aData.length;
		// Only the first length bytes are sent, all of aData when aLength is 0. The array is reused
		// as is when it is exactly that long.
		byte[] dataBuf = (aData.length==length) ? aData : Utils.SubBytes(aData, 0, length); 
		byte[] sBuf = Utils.CombineBytes(
				mPack_Bef_DAT[mPacketID], 
				 String.format( "%0" + SIZ_LEN[mPacketID]  + "d" , length).getBytes(),
				dataBuf,
				mPack_Aft_DAT[mPacketID]);
		
		sRet &= (aCMD!=0) ;
		sRet &= (CMD_LEN[mPacketID] == 1);
		if(sRet) {	
			int position = PID_LEN[mPacketID]+STX_LEN[mPacketID]+DIR_LEN[mPacketID]+TAR_LEN[mPacketID];
			sBuf[position] = aCMD;
		}
		
		return sBuf;
	}
	
	/**
	 * Byte 단위로 된 Data를 앞서 고정된 Packet 으로 Make 한다.
	 * @param aTargetID 20Bytes의 App ID string format의 byte 타입
	 * @param aData 보낼 byte array type의 Data
	 * @return 앞, 뒤 header가 붙여진 byte array type의 Packet
	 */
	public byte[] make(byte[] aTargetID, byte[] aData) {
		// Example for ID 1: sTarBef is 2 and sTarAft is 23. Bytes 0-1 and 22 are kept and
		// aTargetID replaces 2-21, so it should be TAR_LEN bytes long.
		int sTarBef = PID_LEN[mPacketID] + STX_LEN[mPacketID] + DIR_LEN[mPacketID];
		int sTarAft = sTarBef + TAR_LEN[mPacketID] + CMD_LEN[mPacketID]+ SEQ_LEN[mPacketID];
		
		byte[] sPack_Bef_DAT =Utils.SubBytes(mPack_Bef_DAT[mPacketID], 0, sTarBef);
		byte[] sBef = Utils.SubBytes(mPack_Bef_DAT[mPacketID], sTarBef+TAR_LEN[mPacketID], sTarAft);
		sPack_Bef_DAT = Utils.CombineBytes(sPack_Bef_DAT, aTargetID, sBef);
		
		return Utils.CombineBytes(sPack_Bef_DAT, String.format( "%0" + SIZ_LEN[mPacketID]  + "d" , aData.length).getBytes(),aData, mPack_Aft_DAT[mPacketID]);

	}
	
	/**
	 * Byte 단위로 된 Data를 앞서 고정된 Packet 으로 Make 한다.
	 * @param aPID	 Packet ID
	 * @param aTarget 20Bytes의 App ID string format의 byte 타입
	 * @param aCMD	 Packet에 넣을 CMD
	 * @param aData 보낼 byte array type의 Data
	 * @return 앞, 뒤 header가 붙여진 byte array type의 Packet
	 */
	public byte[] make(byte aPID, byte[] aTarget, byte aCMD, byte[] aData) {
		// Copies the template so the shared header stays unchanged. aPID must be 0-2.
		byte[] sPack_Bef_DAT =new byte[mPack_Bef_DAT[aPID].length];
		System.arraycopy(mPack_Bef_DAT[aPID], 0, sPack_Bef_DAT, 0, mPack_Bef_DAT[aPID].length);
		sPack_Bef_DAT[0] =aPID;
		int sTARPos = PID_LEN[aPID] + STX_LEN[aPID] + DIR_LEN[aPID];
		int sCMDPos = PID_LEN[aPID] + STX_LEN[aPID] + DIR_LEN[aPID] + TAR_LEN[aPID];

		// A target longer than TAR_LEN spills into the following fields or throws.
		System.arraycopy(aTarget, 0, sPack_Bef_DAT, sTARPos, aTarget.length);
		
		sPack_Bef_DAT[sCMDPos] =aCMD;
		
		return Utils.CombineBytes(sPack_Bef_DAT, String.format( "%0" + SIZ_LEN[aPID]  + "d" , aData.length).getBytes(),aData, mPack_Aft_DAT[aPID]);

	}
	/**
	 * Byte 단위로 된 Data를 앞서 고정된 Packet 으로 Make 한다.
	 * @param aPID	 Packet ID
	 * @param aTarget 20Bytes의 App ID string format의 byte 타입
	 * @param aCMD	 Packet에 넣을 CMD
	 * @param aData 보낼 byte array type의 Data
	 * @return 앞, 뒤 header가 붙여진 byte array type의 Packet
	 */
	public byte[] make(byte aPID, byte[] aTarget, byte[] aCMD, byte[] aData) {
		byte[] sPack_Bef_DAT =new byte[mPack_Bef_DAT[aPID].length];
		System.arraycopy(mPack_Bef_DAT[aPID], 0, sPack_Bef_DAT, 0, mPack_Bef_DAT[aPID].length);
		sPack_Bef_DAT[0] =aPID;
		int sTARPos = PID_LEN[aPID] + STX_LEN[aPID] + DIR_LEN[aPID];
		int sCMDPos = PID_LEN[aPID] + STX_LEN[aPID] + DIR_LEN[aPID] + TAR_LEN[aPID];
		
		System.arraycopy(aTarget, 0, sPack_Bef_DAT, sTARPos, aTarget.length);
		// An aCMD longer than one byte throws for IDs 0 and 1 and overwrites SEQ for ID 2.
		System.arraycopy(aCMD, 0, sPack_Bef_DAT, sCMDPos, aCMD.length);
		
		return Utils.CombineBytes(sPack_Bef_DAT, String.format( "%0" + SIZ_LEN[aPID]  + "d" , aData.length).getBytes(),aData, mPack_Aft_DAT[aPID]);
	
	}
	
	/** 받아온 Data에 대한 CMD 정보를 Return
	 * @param aPacket 앞, 뒤 header가 붙여진 byte array type의 packet
	 */
	public static byte getPacketCMD(byte[] aPacket) {
		// Byte 0 is taken as the packet ID. Values outside 0-2 throw.
		int sPackID = aPacket[0];
		int sPos = PID_LEN[sPackID]  + STX_LEN[sPackID] + DIR_LEN[sPackID] + TAR_LEN[sPackID];
		return aPacket[sPos];
	}
	
	/** 받아온 Data에 대한 CMD 정보를 Return
	 * @param aPacket 앞, 뒤 header가 붙여진 byte array type의 packet
	 */
	public static byte getPacketCMD(byte aPacketID, byte[] aPacket) {
		int sPos = PID_LEN[aPacketID]  + STX_LEN[aPacketID] + DIR_LEN[aPacketID] + TAR_LEN[aPacketID];
		return aPacket[sPos];
	}
	
	/** 
	 * 받아온 Data의 길이를 Return(String type의 Packet용)
	 * @param aPacketID Packet별 .length가 다르기 때문에 어느 packet type인지 
	 * @param aPacket header가 포함되어진 packet
	 */
	public static int getLengthOfData(int aPacketID, String aPacket) {
		String sDataSize = aPacket.substring(mLen_Bef_SIZ[aPacketID], mLen_Bef_SIZ[aPacketID]+ SIZ_LEN[aPacketID]);
		// Throws NumberFormatException if the size field is not all digits.
		return Integer.parseInt(sDataSize);
	}
	
	/** 
	 * 받아온 Data의 길이를 Return(byte[] type의 Packet용)
	 * @param aPacketID Packet별 .length가 다르기 때문에 어느 packet type인지 
	 * @param aPacket header가 포함되어진 packet
	 */
	public static int getLengthOfData(int aPacketID, byte[] aPacket) {
		byte[] sDataSize = Utils.SubBytes(aPacket, mLen_Bef_SIZ[aPacketID], mLen_Bef_SIZ[aPacketID]+ SIZ_LEN[aPacketID]);
		return Integer.parseInt(new String(sDataSize,0,sDataSize.length));
	}
	
	/** 
	 * Target, seq 등 header들을 제외한 Data만 반환(String type의 packet용)
	 * @param aPacketID packet 별 .length 때문에 (default = 0)
	 * @param aPacket 사용자가 만든 header가 포함되어진 packet
	 */
	public static String getData(int aPacketID, String aPacket) {
		String sDataSize = aPacket.substring(mLen_Bef_SIZ[aPacketID], mLen_Bef_SIZ[aPacketID]+ SIZ_LEN[aPacketID]);
		return aPacket.substring(mLen_Bef_SIZ[aPacketID] + SIZ_LEN[aPacketID], mLen_Bef_SIZ[aPacketID] + SIZ_LEN[aPacketID] + Integer.parseInt(sDataSize));
	}
	
	/** 
	 * Target, seq 등 header들을 제외한 Data만 반환(byte[] type의 packet용)
	 * PacketID 를 받아서 처리, String format 이면, + 0x30이 붙어져있기 때문에,
	 * Return 시에는 -0x30 처리가 필요
	 * @param aPacket header가 포함되어진 byte[] type packet
	 * @return aPacket : Data만 SubBytes 하여 return
	 */
	public static byte[] getData(byte[] aPacket) {
		int iIdx = aPacket[0];
		// Decodes four ASCII digits by hand, so it assumes SIZ_LEN is 4: "0012" gives 12.
		// Non-digit bytes are not rejected and give a wrong length.
		int iLen = 
				(aPacket[mLen_Bef_SIZ[iIdx]+0]-0x30)*1000 +
				(aPacket[mLen_Bef_SIZ[iIdx]+1]-0x30)*100 +
				(aPacket[mLen_Bef_SIZ[iIdx]+2]-0x30)*10+
				(aPacket[mLen_Bef_SIZ[iIdx]+3]-0x30);
		return Utils.SubBytes(aPacket, mLen_Bef_SIZ[iIdx] + SIZ_LEN[iIdx], mLen_Bef_SIZ[iIdx]+ SIZ_LEN[iIdx]+iLen);
	}
	
	/** 
	 * Target, seq 등 header들을 제외한 Data만 반환(byte[] type의 packet용)
	 * @param aPacketID packet ID
	 * @param aPacket 사용자가 만든 header가 포함되어진 packet
	 */
	public static byte[] getData(int aPacketID, byte[] aPacket) {
		int iIdx = aPacketID;
		int iLen = 
				(aPacket[mLen_Bef_SIZ[iIdx]+0]-0x30)*1000 +
				(aPacket[mLen_Bef_SIZ[iIdx]+1]-0x30)*100 +
				(aPacket[mLen_Bef_SIZ[iIdx]+2]-0x30)*10+
				(aPacket[mLen_Bef_SIZ[iIdx]+3]-0x30);
		return Utils.SubBytes(aPacket, mLen_Bef_SIZ[iIdx] + SIZ_LEN[iIdx], mLen_Bef_SIZ[iIdx]+ SIZ_LEN[iIdx]+iLen);
	}
	
	public static byte[] getData(int aPacketID, byte[] aPacket, int aDataLen) {
		int iIdx = aPacketID;
		// Uses the caller's length and ignores the size field.
		return Utils.SubBytes(aPacket, mLen_Bef_SIZ[iIdx] + SIZ_LEN[iIdx], mLen_Bef_SIZ[iIdx]+ SIZ_LEN[iIdx]+aDataLen);
	}
	
	public static String getAppID(int[] iAppID) {
		// Only iAppID[3] is used: 7 gives "0007" and -7 gives "-007".
		return String.format("%0" + 4 + "d", iAppID[3]);
		
	}

}
