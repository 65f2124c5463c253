/*
 * Holds one message as a raw packet string, a TPDU string and 64 numbered string slots. Callers
 * fill and read the slots either through one getter and setter per slot or by number through
 * setIsoFeild and getIsoFeild. The by-number methods are switch tables that send each id from 1 to
 * 64 to the matching per-slot accessor, so both routes touch the same fields and a value written
 * one way reads back the other way. The raw packet and TPDU are stored apart from the slots;
 * nothing here fills slots from the raw string or rebuilds it from them. No call order is
 * required, and every value starts as null.
 */
package ALDEREN;

 /**
  * A plain mutable holder with no validation. Any string, including null or empty, is stored as
  * given, and a later write to the same slot replaces the earlier one.
  */
 public class ISO_TXRX
  {

     /**
      * Kept exactly as supplied to setRAW_PACKECT. It is not kept in step with the numbered slots,
      * so changing a slot leaves this string as it was.
      */
     String RAW_PACKECT;
     /**
      * Set and read only through its own accessors. Neither by-number method reaches it, so no id
      * from 1 to 64 maps here.
      */
     String TPDU;

      /**
       * This is slot 1 of the 64 numbered slots, and the digit in each field name is the id that
       * setIsoFeild and getIsoFeild use for it. The fields have package access, so other classes
       * in ALDEREN can assign them directly without either setter route. A direct assignment has
       * the same effect as a setter call.
       */
      String FEILD_1 ;
      String FEILD_2 ;
      String FEILD_3 ;
      String FEILD_4 ;
      String FEILD_5 ;
      String FEILD_6 ;
      String FEILD_7 ;
      String FEILD_8 ;
      String FEILD_9 ;
      String FEILD_10 ;
      String FEILD_11 ;
      String FEILD_12 ;
      String FEILD_13 ;
      String FEILD_14 ;
      String FEILD_15 ;
      String FEILD_16 ;
      String FEILD_17 ;
      String FEILD_18 ;
      String FEILD_19;
      String FEILD_20;
      String FEILD_21;
      String FEILD_22;
      String FEILD_23;
      String FEILD_24;
      String FEILD_25;
      String FEILD_26;
      String FEILD_27;
      String FEILD_28;
      String FEILD_29;
      String FEILD_30;
      String FEILD_31;
      String FEILD_32;
      String FEILD_33;
      String FEILD_34;
      String FEILD_35;
      String FEILD_36;
      String FEILD_37;
      String FEILD_38;
      String FEILD_39;
      String FEILD_40;
      String FEILD_41;
      String FEILD_42;
      String FEILD_43;
      String FEILD_44;
      String FEILD_45;
      String FEILD_46;
      String FEILD_47;
      String FEILD_48;
      String FEILD_49;
      String FEILD_50;
      String FEILD_51;
      String FEILD_52;
      String FEILD_53;
      String FEILD_54;
      String FEILD_55;
      String FEILD_56;
      String FEILD_57;
      String FEILD_58;
      String FEILD_59;
      String FEILD_60;
      String FEILD_61;
      String FEILD_62;
      String FEILD_63;
      String FEILD_64;

      /**
       * Creates an empty message with RAW_PACKECT, TPDU and all 64 slots null; callers then fill
       * only the slots they need.
       */
      public ISO_TXRX()
      {
      }

     public String getRAW_PACKECT() {
         return RAW_PACKECT;
     }

     public void setRAW_PACKECT(String RAW_PACKECT) {
         this.RAW_PACKECT = RAW_PACKECT;
     }

     public String getTPDU() {
         return TPDU;
     }

     public void setTPDU(String TPDU) {
         this.TPDU = TPDU;
     }

     /**
      * Each slot has a getter and setter pair that only reads or writes its field, and the pattern
      * repeats down to slot 64. getIsoFeild and setIsoFeild call these accessors rather than the
      * fields, so logic added to any one accessor also applies to the by-number route for that id.
      */
     public String getFEILD_1() {
         return FEILD_1;
     }

     public void setFEILD_1(String FEILD_1) {
         this.FEILD_1 = FEILD_1;
     }

     public String getFEILD_2() {
         return FEILD_2;
     }

     public void setFEILD_2(String FEILD_2) {
         this.FEILD_2 = FEILD_2;
     }

     public String getFEILD_3() {
         return FEILD_3;
     }

     public void setFEILD_3(String FEILD_3) {
         this.FEILD_3 = FEILD_3;
     }

     public String getFEILD_4() {
         return FEILD_4;
     }

     public void setFEILD_4(String FEILD_4) {
         this.FEILD_4 = FEILD_4;
     }

     public String getFEILD_5() {
         return FEILD_5;
     }

     public void setFEILD_5(String FEILD_5) {
         this.FEILD_5 = FEILD_5;
     }

     public String getFEILD_6() {
         return FEILD_6;
     }

     public void setFEILD_6(String FEILD_6) {
         this.FEILD_6 = FEILD_6;
     }

     public String getFEILD_7() {
         return FEILD_7;
     }

     public void setFEILD_7(String FEILD_7) {
         this.FEILD_7 = FEILD_7;
     }

     public String getFEILD_8() {
         return FEILD_8;
     }

     public void setFEILD_8(String FEILD_8) {
         this.FEILD_8 = FEILD_8;
     }

     public String getFEILD_9() {
         return FEILD_9;
     }

     public void setFEILD_9( String FEILD_9) {
         this.FEILD_9 = FEILD_9;
     }

     public String getFEILD_10() {
         return FEILD_10;
     }

     public void setFEILD_10(String FEILD_10) {
         this.FEILD_10 = FEILD_10;
     }

     public String getFEILD_11() {
         return FEILD_11;
     }

     public void setFEILD_11(String FEILD_11) {
         this.FEILD_11 = FEILD_11;
     }

     public String getFEILD_12() {
         return FEILD_12;
     }

     public void setFEILD_12(String FEILD_12) {
         this.FEILD_12 = FEILD_12;
     }

     public String getFEILD_13() {
         return FEILD_13;
     }

     public void setFEILD_13(String FEILD_13) {
         this.FEILD_13 = FEILD_13;
     }

     public String getFEILD_14() {
         return FEILD_14;
     }

     public void setFEILD_14(String FEILD_14) {
         this.FEILD_14 = FEILD_14;
     }

     public String getFEILD_15() {
         return FEILD_15;
     }

     public void setFEILD_15( String FEILD_15) {
         this.FEILD_15 = FEILD_15;
     }

     public String getFEILD_16() {
         return FEILD_16;
     }

     public void setFEILD_16(String FEILD_16) {
         this.FEILD_16 = FEILD_16;
     }

     public String getFEILD_17() {
         return FEILD_17;
     }

     public void setFEILD_17( String FEILD_17) {
         this.FEILD_17 = FEILD_17;
     }

     public String getFEILD_18() {
         return FEILD_18;
     }

     public void setFEILD_18(String FEILD_18) {
         this.FEILD_18 = FEILD_18;
     }

     public String getFEILD_19() {
         return FEILD_19;
     }

     public void setFEILD_19( String FEILD_19) {
         this.FEILD_19 = FEILD_19;
     }

     public String getFEILD_20() {
         return FEILD_20;
     }

     public void setFEILD_20( String FEILD_20) {
         this.FEILD_20 = FEILD_20;
     }

     public String getFEILD_21() {
         return FEILD_21;
     }

     public void setFEILD_21( String FEILD_21) {
         this.FEILD_21 = FEILD_21;
     }

     public String getFEILD_22() {
         return FEILD_22;
     }

     public void setFEILD_22( String FEILD_22) {
         this.FEILD_22 = FEILD_22;
     }

     public String getFEILD_23() {
         return FEILD_23;
     }

     public void setFEILD_23( String FEILD_23) {
         this.FEILD_23 = FEILD_23;
     }

     public String getFEILD_24() {
         return FEILD_24;
     }

     public void setFEILD_24(String FEILD_24) {
         this.FEILD_24 = FEILD_24;
     }

     public String getFEILD_25() {
         return FEILD_25;
     }

     public void setFEILD_25( String FEILD_25) {
         this.FEILD_25 = FEILD_25;
     }

     public String getFEILD_26() {
         return FEILD_26;
     }

     public void setFEILD_26( String FEILD_26) {
         this.FEILD_26 = FEILD_26;
     }

     public String getFEILD_27() {
         return FEILD_27;
     }

     public void setFEILD_27( String FEILD_27) {
         this.FEILD_27 = FEILD_27;
     }

     public String getFEILD_28() {
         return FEILD_28;
     }

     public void setFEILD_28( String FEILD_28) {
         this.FEILD_28 = FEILD_28;
     }

     public String getFEILD_29() {
         return FEILD_29;
     }

     public void setFEILD_29( String FEILD_29) {
         this.FEILD_29 = FEILD_29;
     }

     public String getFEILD_30() {
         return FEILD_30;
     }

     public void setFEILD_30(String FEILD_30) {
         this.FEILD_30 = FEILD_30;
     }

     public String getFEILD_31() {
         return FEILD_31;
     }

     public void setFEILD_31( String FEILD_31) {
         this.FEILD_31 = FEILD_31;
     }

     public String getFEILD_32() {
         return FEILD_32;
     }

     public void setFEILD_32( String FEILD_32) {
         this.FEILD_32 = FEILD_32;
     }

     public String getFEILD_33() {
         return FEILD_33;
     }

     public void setFEILD_33( String FEILD_33) {
         this.FEILD_33 = FEILD_33;
     }

     public String getFEILD_34() {
         return FEILD_34;
     }

     public void setFEILD_34( String FEILD_34) {
         this.FEILD_34 = FEILD_34;
     }

     public String getFEILD_35() {
         return FEILD_35;
     }

     public void setFEILD_35( String FEILD_35) {
         this.FEILD_35 = FEILD_35;
     }

     public String getFEILD_36() {
         return FEILD_36;
     }

     public void setFEILD_36( String FEILD_36) {
         this.FEILD_36 = FEILD_36;
     }

     public String getFEILD_37() {
         return FEILD_37;
     }

     public void setFEILD_37( String FEILD_37) {
         this.FEILD_37 = FEILD_37;
     }

     public String getFEILD_38() {
         return FEILD_38;
     }

     public void setFEILD_38( String FEILD_38) {
         this.FEILD_38 = FEILD_38;
     }

     public String getFEILD_39() {
         return FEILD_39;
     }

     public void setFEILD_39( String FEILD_39) {
         this.FEILD_39 = FEILD_39;
     }

     public String getFEILD_40() {
         return FEILD_40;
     }

     public void setFEILD_40( String FEILD_40) {
         this.FEILD_40 = FEILD_40;
     }

     public String getFEILD_41() {
         return FEILD_41;
     }

     public void setFEILD_41( String FEILD_41) {
         this.FEILD_41 = FEILD_41;
     }

     public String getFEILD_42() {
         return FEILD_42;
     }

     public void setFEILD_42( String FEILD_42) {
         this.FEILD_42 = FEILD_42;
     }

     public String getFEILD_43() {
         return FEILD_43;
     }

     public void setFEILD_43( String FEILD_43) {
         this.FEILD_43 = FEILD_43;
     }

     public String getFEILD_44() {
         return FEILD_44;
     }

     public void setFEILD_44( String FEILD_44) {
         this.FEILD_44 = FEILD_44;
     }

     public String getFEILD_45() {
         return FEILD_45;
     }

     public void setFEILD_45( String FEILD_45) {
         this.FEILD_45 = FEILD_45;
     }

     public String getFEILD_46() {
         return FEILD_46;
     }

     public void setFEILD_46( String FEILD_46) {
         this.FEILD_46 = FEILD_46;
     }

     public String getFEILD_47() {
         return FEILD_47;
     }

     public void setFEILD_47( String FEILD_47) {
         this.FEILD_47 = FEILD_47;
     }

     public String getFEILD_48() {
         return FEILD_48;
     }

     public void setFEILD_48( String FEILD_48) {
         this.FEILD_48 = FEILD_48;
     }

     public String getFEILD_49() {
         return FEILD_49;
     }

     public void setFEILD_49( String FEILD_49) {
         this.FEILD_49 = FEILD_49;
     }

     public String getFEILD_50() {
         return FEILD_50;
     }

     public void setFEILD_50( String FEILD_50) {
         this.FEILD_50 = FEILD_50;
     }

     public String getFEILD_51() {
         return FEILD_51;
     }

     public void setFEILD_51( String FEILD_51) {
         this.FEILD_51 = FEILD_51;
     }

     public String getFEILD_52() {
         return FEILD_52;
     }

     public void setFEILD_52( String FEILD_52) {
         this.FEILD_52 = FEILD_52;
     }

     public String getFEILD_53() {
         return FEILD_53;
     }

     public void setFEILD_53( String FEILD_53) {
         this.FEILD_53 = FEILD_53;
     }

     public String getFEILD_54() {
         return FEILD_54;
     }

     public void setFEILD_54( String FEILD_54) {
         this.FEILD_54 = FEILD_54;
     }

     public String getFEILD_55() {
         return FEILD_55;
     }

     public void setFEILD_55( String FEILD_55) {
         this.FEILD_55 = FEILD_55;
     }

     public String getFEILD_56() {
         return FEILD_56;
     }

     public void setFEILD_56( String FEILD_56) {
         this.FEILD_56 = FEILD_56;
     }

     public String getFEILD_57() {
         return FEILD_57;
     }

     public void setFEILD_57( String FEILD_57) {
         this.FEILD_57 = FEILD_57;
     }

     public String getFEILD_58() {
         return FEILD_58;
     }

     public void setFEILD_58( String FEILD_58) {
         this.FEILD_58 = FEILD_58;
     }

     public String getFEILD_59() {
         return FEILD_59;
     }

     public void setFEILD_59( String FEILD_59) {
         this.FEILD_59 = FEILD_59;
     }

     public String getFEILD_60() {
         return FEILD_60;
     }

     public void setFEILD_60( String FEILD_60) {
         this.FEILD_60 = FEILD_60;
     }

     public String getFEILD_61() {
         return FEILD_61;
     }

     public void setFEILD_61( String FEILD_61) {
         this.FEILD_61 = FEILD_61;
     }

     public String getFEILD_62() {
         return FEILD_62;
     }

     public void setFEILD_62( String FEILD_62) {
         this.FEILD_62 = FEILD_62;
     }

     public String getFEILD_63() {
         return FEILD_63;
     }

     public void setFEILD_63( String FEILD_63) {
         this.FEILD_63 = FEILD_63;
     }

     /**
      * Slot 64 is the highest id that either switch handles. There is no slot 0 and no slot above
      * 64.
      */
     public String getFEILD_64() {
         return FEILD_64;
     }

     public void setFEILD_64( String FEILD_64) {
         this.FEILD_64 = FEILD_64;
     }

     /**
      * Stores valueOfFeild in the slot whose number is feildId by calling that slot's setter. For
      * example, setIsoFeild("123456", 11) calls setFEILD_11, so afterwards getFEILD_11 and
      * getIsoFeild(11) both return "123456". An id outside 1 to 64, such as 0, 65 or a negative
      * number, falls to the default branch and changes nothing.
      */
     public int setIsoFeild(String valueOfFeild, int feildId)
      {
          // ret is never reassigned, so the method returns 0 for every call. The same 0 comes back
          // whether the value was stored or the id was ignored.
          int ret=0;
          // Each case ends in break, so exactly one setter runs for a matched id. Without the
          // break, control would fall through and copy the same value into every higher-numbered
          // slot as well.
          switch(feildId)
          {
              // A null value is passed through unchanged, so setIsoFeild(null, 1) puts slot 1 back
              // to its initial null.
              case 1: setFEILD_1(valueOfFeild);break;
              case 2: setFEILD_2(valueOfFeild);break;
              case 3: setFEILD_3(valueOfFeild);break;
              case 4: setFEILD_4(valueOfFeild);break;
              case 5: setFEILD_5(valueOfFeild);break;
              case 6: setFEILD_6(valueOfFeild);break;
              case 7: setFEILD_7(valueOfFeild);break;
              case 8: setFEILD_8(valueOfFeild);break;
              case 9: setFEILD_9(valueOfFeild);break;
              case 10: setFEILD_10(valueOfFeild);break;
              case 11: setFEILD_11(valueOfFeild);break;
              case 12: setFEILD_12(valueOfFeild);break;
              case 13: setFEILD_13(valueOfFeild);break;
              case 14: setFEILD_14(valueOfFeild);break;
              case 15: setFEILD_15(valueOfFeild);break;
              case 16: setFEILD_16(valueOfFeild);break;
              case 17: setFEILD_17(valueOfFeild);break;
              case 18: setFEILD_18(valueOfFeild);break;
              case 19: setFEILD_19(valueOfFeild);break;
              case 20: setFEILD_20(valueOfFeild);break;
              case 21: setFEILD_21(valueOfFeild);break;
              case 22: setFEILD_22(valueOfFeild);break;
              case 23: setFEILD_23(valueOfFeild);break;
              case 24: setFEILD_24(valueOfFeild);break;
              case 25: setFEILD_25(valueOfFeild);break;
              case 26: setFEILD_26(valueOfFeild);break;
              case 27: setFEILD_27(valueOfFeild);break;
              case 28: setFEILD_28(valueOfFeild);break;
              case 29: setFEILD_29(valueOfFeild);break;
              case 30: setFEILD_30(valueOfFeild);break;
              case 31: setFEILD_31(valueOfFeild);break;
              case 32: setFEILD_32(valueOfFeild);break;
              case 33: setFEILD_33(valueOfFeild);break;
              case 34: setFEILD_34(valueOfFeild);break;
              case 35: setFEILD_35(valueOfFeild);break;
              case 36: setFEILD_36(valueOfFeild);break;
              case 37: setFEILD_37(valueOfFeild);break;
              case 38: setFEILD_38(valueOfFeild);break;
              case 39: setFEILD_39(valueOfFeild);break;
              case 40: setFEILD_40(valueOfFeild);break;
              case 41: setFEILD_41(valueOfFeild);break;
              case 42: setFEILD_42(valueOfFeild);break;
              case 43: setFEILD_43(valueOfFeild);break;
              case 44: setFEILD_44(valueOfFeild);break;
              case 45: setFEILD_45(valueOfFeild);break;
              case 46: setFEILD_46(valueOfFeild);break;
              case 47: setFEILD_47(valueOfFeild);break;
              case 48: setFEILD_48(valueOfFeild);break;
              case 49: setFEILD_49(valueOfFeild);break;
              case 50: setFEILD_50(valueOfFeild);break;
              case 51: setFEILD_51(valueOfFeild);break;
              case 52: setFEILD_52(valueOfFeild);break;
              case 53: setFEILD_53(valueOfFeild);break;
              case 54: setFEILD_54(valueOfFeild);break;
              case 55: setFEILD_55(valueOfFeild);break;
              case 56: setFEILD_56(valueOfFeild);break;
              case 57: setFEILD_57(valueOfFeild);break;
              case 58: setFEILD_58(valueOfFeild);break;
              case 59: setFEILD_59(valueOfFeild);break;
              case 60: setFEILD_60(valueOfFeild);break;
              case 61: setFEILD_61(valueOfFeild);break;
              case 62: setFEILD_62(valueOfFeild);break;
              case 63: setFEILD_63(valueOfFeild);break;
              case 64: setFEILD_64(valueOfFeild);break;
              // Ids with no case land here and leave every field as it was, without throwing.
              default:
                  break;
          }
          // The method always reaches this return after the switch; nothing in it throws for an
          // unknown id or a null value.
          return ret;
      }

      /**
       * Returns the value held in slot feildId by calling that slot's getter. For example,
       * getIsoFeild(11) gives whatever setFEILD_11 or setIsoFeild(value, 11) last stored.
       */
      public String getIsoFeild(int feildId)
      {
          // Starts as null, so any id without a case returns null. The caller gets the same null
          // for a slot never set, a slot set to null and an id outside 1 to 64, and must check the
          // id range itself to tell these apart.
          String res=null;
           // Only feildId selects the slot, and no slot is read for an id outside 1 to 64.
           switch(feildId)
          {
              // The cases map id n to getFEILD_n one to one, so id 1 returns FEILD_1 and id 64
              // returns FEILD_64. The break after each case matters: without it, id 1 would fall
              // through every later case and end holding FEILD_64's value.
              case 1: res=getFEILD_1(); break;
              case 2: res= getFEILD_2(); break;
              case 3: res= getFEILD_3(); break;
              case 4: res= getFEILD_4(); break;
              case 5: res= getFEILD_5(); break;
              case 6: res= getFEILD_6(); break;
              case 7: res= getFEILD_7(); break;
              case 8: res= getFEILD_8(); break;
              case 9: res= getFEILD_9(); break;
              case 10: res= getFEILD_10(); break;
              case 11: res= getFEILD_11(); break;
              case 12: res= getFEILD_12(); break;
              case 13: res= getFEILD_13(); break;
              case 14: res= getFEILD_14(); break;
              case 15: res= getFEILD_15(); break;
              case 16: res= getFEILD_16(); break;
              case 17: res= getFEILD_17(); break;
              case 18: res= getFEILD_18(); break;
              case 19: res= getFEILD_19(); break;
              case 20: res= getFEILD_20(); break;
              case 21: res= getFEILD_21(); break;
              case 22: res= getFEILD_22(); break;
              case 23: res= getFEILD_23(); break;
              case 24: res= getFEILD_24(); break;
              case 25: res= getFEILD_25(); break;
              case 26: res= getFEILD_26(); break;
              case 27: res= getFEILD_27(); break;
              case 28: res= getFEILD_28(); break;
              case 29: res= getFEILD_29(); break;
              case 30: res= getFEILD_30(); break;
              case 31: res= getFEILD_31(); break;
              case 32: res= getFEILD_32(); break;
              case 33: res= getFEILD_33(); break;
              case 34: res= getFEILD_34(); break;
              case 35: res= getFEILD_35(); break;
              case 36: res= getFEILD_36(); break;
              case 37: res= getFEILD_37(); break;
              case 38: res= getFEILD_38(); break;
              case 39: res= getFEILD_39(); break;
              case 40: res= getFEILD_40(); break;
              case 41: res= getFEILD_41(); break;
              case 42: res= getFEILD_42(); break;
              case 43: res= getFEILD_43(); break;
              case 44: res= getFEILD_44(); break;
              case 45: res= getFEILD_45(); break;
              case 46: res= getFEILD_46(); break;
              case 47: res= getFEILD_47(); break;
              case 48: res= getFEILD_48(); break;
              case 49: res= getFEILD_49(); break;
              case 50: res= getFEILD_50(); break;
              case 51: res= getFEILD_51(); break;
              case 52: res= getFEILD_52(); break;
              case 53: res= getFEILD_53(); break;
              case 54: res= getFEILD_54(); break;
              case 55: res= getFEILD_55(); break;
              case 56: res= getFEILD_56(); break;
              case 57: res= getFEILD_57(); break;
              case 58: res= getFEILD_58(); break;
              case 59: res= getFEILD_59(); break;
              case 60: res= getFEILD_60(); break;
              case 61: res= getFEILD_61(); break;
              case 62: res= getFEILD_62(); break;
              case 63: res= getFEILD_63(); break;
              case 64: res= getFEILD_64(); break;
              // Unmatched ids skip every assignment, which leaves res at its initial null.
              default:
                  break;
          }
          // The stored string comes back as it is, not trimmed or replaced, so an empty string set
          // earlier reads back empty rather than as null.
          return res;
      }
  }
