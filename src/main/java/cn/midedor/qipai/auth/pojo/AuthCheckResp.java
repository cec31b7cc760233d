/*
 * Holds a parsed response: a code and msg plus a Data that carries channel_status, a User and a
 * Conf, and the Conf in turn carries a CodeMsg of nine text fields. Each level exposes public
 * fields with plain setters and a toString that embeds the lower level's toString, so printing the
 * top object prints the whole tree. The nested classes are inner, not static, so each Data, User,
 * Conf or CodeMsg can only be created through an instance of its enclosing class.
 */
package cn.midedor.qipai.auth.pojo;

public class AuthCheckResp {

    /**
     * Stays null until setData or a direct assignment fills it.
     */
    public Data data;
    /**
     * An int field, so it reads 0 if the response never set it.
     */
    public int code;
    public String msg;

    public void setData(Data data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A missing data prints as null. The same holds down the chain for user, conf and code_msg.
     */
    @Override
    public String toString() {
        // msg is wrapped in single quotes and code is printed bare. With code 0, msg "ok" and no
        // data the result is AuthCheckResp{data:null, code:0, msg:'ok'}.
        return "AuthCheckResp{" +
                "data:" + data +
                ", code:" + code +
                ", msg:'" + msg + '\'' +
                '}';
    }


    /**
     * Inner class: a new Data needs an AuthCheckResp, written as resp.new Data().
     */
    public class Data {

        public int channel_status;
        /**
         * Both object fields start null and every int starts at 0 until set.
         */
        public User user;
        public Conf conf;

        public void setChannel_status(int channel_status) {
            this.channel_status = channel_status;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public void setConf(Conf conf) {
            this.conf = conf;
        }

        /**
         * A missing user or conf prints as null.
         */
        @Override
        public String toString() {
            // Embeds the User and Conf strings directly. Channel_status 1 with no user or conf
            // prints {channel_status:1, user:null, conf:null}.
            return "{" +
                    "channel_status:" + channel_status +
                    ", user:" + user +
                    ", conf:" + conf +
                    '}';
        }

        /**
         * Inner class of Data, so creating one needs a Data, written as data.new Conf().
         */
        public class Conf {

            public int tourist_time;
            public int juveniles_day_time;
            public int juveniles_day_pay;
            public int juveniles_one_pay;
            /**
             * Null until set; Conf's toString then shows code_msg:null.
             */
            public CodeMsg code_msg;

            public void setTourist_time(int tourist_time) {
                this.tourist_time = tourist_time;
            }

            public void setJuveniles_day_time(int juveniles_day_time) {
                this.juveniles_day_time = juveniles_day_time;
            }

            public void setJuveniles_day_pay(int juveniles_day_pay) {
                this.juveniles_day_pay = juveniles_day_pay;
            }

            public void setJuveniles_one_pay(int juveniles_one_pay) {
                this.juveniles_one_pay = juveniles_one_pay;
            }

            /**
             * A missing code_msg prints as null.
             */
            @Override
            public String toString() {
                // All four ints are printed as numbers, followed by the CodeMsg string. A fresh
                // Conf prints zeros for each and code_msg:null.
                return "{" +
                        "tourist_time:" + tourist_time +
                        ", juveniles_day_time:" + juveniles_day_time +
                        ", juveniles_day_pay:" + juveniles_day_pay +
                        ", juveniles_one_pay:" + juveniles_one_pay +
                        ", code_msg:" + code_msg +
                        '}';
            }

            /**
             * Inner class of Conf, so creating one needs a Conf, written as conf.new CodeMsg().
             */
            public class CodeMsg {

                public String msg_1;
                public String msg_2;
                public String msg_3;
                public String msg_4;
                public String msg_5;
                public String msg_6;
                public String msg_7;
                public String msg_8;
                public String msg_9;

                public void setMsg_1(String msg_1) {
                    this.msg_1 = msg_1;
                }

                public void setMsg_2(String msg_2) {
                    this.msg_2 = msg_2;
                }

                public void setMsg_3(String msg_3) {
                    this.msg_3 = msg_3;
                }

                public void setMsg_4(String msg_4) {
                    this.msg_4 = msg_4;
                }

                public void setMsg_5(String msg_5) {
                    this.msg_5 = msg_5;
                }

                public void setMsg_6(String msg_6) {
                    this.msg_6 = msg_6;
                }

                public void setMsg_7(String msg_7) {
                    this.msg_7 = msg_7;
                }

                public void setMsg_8(String msg_8) {
                    this.msg_8 = msg_8;
                }

                public void setMsg_9(String msg_9) {
                    this.msg_9 = msg_9;
                }

                /**
                 * Each value is wrapped in single quotes, so an unset field prints as 'null', the
                 * same as the four-letter text null.
                 */
                @Override
                public String toString() {
                    return "{" +
                            "msg_1:'" + msg_1 + '\'' +
                            ", msg_2:'" + msg_2 + '\'' +
                            ", msg_3:'" + msg_3 + '\'' +
                            ", msg_4:'" + msg_4 + '\'' +
                            ", msg_5:'" + msg_5 + '\'' +
                            ", msg_6:'" + msg_6 + '\'' +
                            ", msg_7:'" + msg_7 + '\'' +
                            ", msg_8:'" + msg_8 + '\'' +
                            ", msg_9:'" + msg_9 + '\'' +
                            '}';
                }
            }
        }

        /**
         * Inner class of Data, so creating one needs a Data, written as data.new User().
         */
        public class User {

            public int uid;
            public int game_type;
            /**
             * Both string fields stay null until set; the int fields default to 0.
             */
            public String real_name;
            public String id_card;
            public int pay_total;
            public int total_online_time;
            public int day_online_time;
            public int status;
            public int player_type;

            public void setUid(int uid) {
                this.uid = uid;
            }

            public void setGame_type(int game_type) {
                this.game_type = game_type;
            }

            public void setReal_name(String real_name) {
                this.real_name = real_name;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setPay_total(int pay_total) {
                this.pay_total = pay_total;
            }

            public void setTotal_online_time(int total_online_time) {
                this.total_online_time = total_online_time;
            }

            public void setDay_online_time(int day_online_time) {
                this.day_online_time = day_online_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setPlayer_type(int player_type) {
                this.player_type = player_type;
            }

            /**
             * The output leaves out real_name and id_card, so a log of this string does not carry them.
             */
            @Override
            public String toString() {
                return "{" +
                        "uid:" + uid +
                        ", game_type:" + game_type +
                        ", pay_total:" + pay_total +
                        ", total_online_time:" + total_online_time +
                        ", day_online_time:" + day_online_time +
                        ", status:" + status +
                        ", player_type :" + player_type +
                        '}';
            }
        }
    }
}
