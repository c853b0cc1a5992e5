/*
 * Turns a navigation Action into the screen fragment that shows it. createFragment reads the
 * action's type string, picks the one fragment class whose name it equals, creates it, and hands
 * it the same Action through setSerializable so the fragment can read its own parameters.
 * GenericActivity calls it once, when it first builds its container, so every screen shown through
 * that activity is chosen here. A type that is not listed yields no fragment.
 */
package com.telvara.module;

import com.telvara.manager.entity.Action;
import com.telvara.module.invite.AllRankingFragment;
import com.telvara.module.invite.InvitationFragment;
import com.telvara.module.invite.MyInvitationListFragment;
import com.telvara.module.login.ChangePasswordFragment;
import com.telvara.module.mine.AboutFragment;
import com.telvara.module.mine.BillDetailFragment;
import com.telvara.module.mine.CashWalletFragment;
import com.telvara.module.mine.ChoiceCourseFragment;
import com.telvara.module.mine.CommonQuestionListFragment;
import com.telvara.module.mine.CreateEnrollFragment;
import com.telvara.module.mine.FeedbackFragment;
import com.telvara.module.mine.GotoClassFragment;
import com.telvara.module.mine.NickNameEditFragment;
import com.telvara.module.mine.PersonalInformationFragment;
import com.telvara.module.mine.QuestionDetailFragment;
import com.telvara.module.mine.SettingFragment;
import com.telvara.module.mine.SystemMessageDetailFragment;
import com.telvara.module.mine.SystemMessagesFragment;
import com.telvara.module.mine.WithdrawCashFragment;
import com.telvara.module.mine.WithdrawCashModeFragment;
import com.telvara.module.mine.authentication.BindZFBFragment;
import com.telvara.module.mine.authentication.MajorAuthFragment;
import com.telvara.module.mine.authentication.NameAuthFragment;
import com.telvara.module.mine.authentication.StudentIDFragment;
import com.telvara.module.mine.authentication.UniversityAuthFragment;
import com.telvara.module.study.ChoiceCityFragment;
import com.telvara.module.study.CourseDeatilFragment;
import com.telvara.module.study.EditOrgAndCourseCommentFragment;
import com.telvara.module.home.GroupBuyingDetailFragment;
import com.telvara.module.home.LearnRedPacketsFragment;

/**
 * 所有跳转
 */
public final class FragmentFactory {

    /**
     * The constructor is private so that callers use the static factory method and cannot create
     * instances.
     */
    private FragmentFactory() {
    }

    /**
     * Each call returns a new fragment, so two calls with the same Action give two separate
     * instances. It returns null when action is null, when its type is null, or when the type
     * matches none of the names below.
     */
    public static BaseFragment createFragment(Action action) {
        // Starting from the empty string lets a null action fall through every equals check below
        // without a null test in each branch. Because the constant sits on the left of each
        // equals, a null type also compares unequal instead of throwing.
        String type = "";
        if (action != null) {
            type = action.type;
        }
        // This stays null unless a branch matches, and that null is what the method then returns.
        BaseFragment fragment = null;
        // Matching is exact and case sensitive, and the first equal name wins. For example, type
        // "SettingFragment" fails this test, matches the next branch, and yields a SettingFragment
        // that carries the action. setSerializable in each branch is reached only with a non-null
        // action, because the empty type used for a null action matches nothing.
        if ("WithdrawCashModeFragment".equals(type)) {//提现
            fragment = new WithdrawCashModeFragment();
            fragment.setSerializable(action);
        }else if ("SettingFragment".equals(type)) {//设置
            fragment = new SettingFragment();
            fragment.setSerializable(action);
        } else if ("CashWalletFragment".equals(type)) {//现金钱包
            fragment = new CashWalletFragment();
            fragment.setSerializable(action);
        } else if ("WithdrawCashFragment".equals(type)) {//提现
            fragment = new WithdrawCashFragment();
            fragment.setSerializable(action);
        } else if ("PersonalInformationFragment".equals(type)) {//个人信息
            fragment = new PersonalInformationFragment();
            fragment.setSerializable(action);
        } else if ("NameAuthFragment".equals(type)) {//实名认证
            fragment = new NameAuthFragment();
            fragment.setSerializable(action);
        }else if ("UniversityAuthFragment".equals(type)) {//大学认证
            fragment = new UniversityAuthFragment();
            fragment.setSerializable(action);
        }else if ("MajorAuthFragment".equals(type)) { //专业认证
            fragment = new MajorAuthFragment();
            fragment.setSerializable(action);
        } else if ("BindZFBFragment".equals(type)) { //绑定支付宝
            fragment = new BindZFBFragment();
            fragment.setSerializable(action);
        }else if ("StudentIDFragment".equals(type)) { //学生证
            fragment = new StudentIDFragment();
            fragment.setSerializable(action);
        }else if ("AllRankingFragment".equals(type)) { //全部学生排名
            fragment = new AllRankingFragment();
            fragment.setSerializable(action);
        }else if ("AboutFragment".equals(type)) { //关于兼客
            fragment = new AboutFragment();
            fragment.setSerializable(action);
        }else if ("FeedbackFragment".equals(type)) { //给「兼客」提建议
            fragment = new FeedbackFragment();
            fragment.setSerializable(action);
        }else if ("NickNameEditFragment".equals(type)) { //修改昵称
            fragment = new NickNameEditFragment();
            fragment.setSerializable(action);
        }else if ("MyInvitationListFragment".equals(type)) { //我的邀请码列表页面
            fragment = new MyInvitationListFragment();
            fragment.setSerializable(action);
        }else if ("ChangePasswordFragment".equals(type)) { //修改密码
            fragment = new ChangePasswordFragment();
            fragment.setSerializable(action);
        }else if ("CommonQuestionListFragment".equals(type)) { //问题平台常见问题列表
            fragment = new CommonQuestionListFragment();
            fragment.setSerializable(action);
        }else if ("QuestionDetailFragment".equals(type)) { //问题平台问题详情
            fragment = new QuestionDetailFragment();
            fragment.setSerializable(action);
        } else if ("CreateEnrollFragment".equals(type)) { //创建课堂
            fragment = new CreateEnrollFragment();
            fragment.setSerializable(action);
        }else if ("BillDetailFragment".equals(type)) { //账单详情
            fragment = new BillDetailFragment();
            fragment.setSerializable(action);
        }else if ("InvitationFragment".equals(type)) { //邀请码
            fragment = new InvitationFragment();
            fragment.setSerializable(action);
        } else if ("GotoClassFragment".equals(type)) { //前往上课页
            fragment = new GotoClassFragment();
            fragment.setSerializable(action);
        }else if ("ChoiceCourseFragment".equals(type)) { //选择课程
            fragment = new ChoiceCourseFragment();
            fragment.setSerializable(action);
        } else if ("CourseDeatilFragment".equals(type)) { //课程详情
            fragment = new CourseDeatilFragment();
            fragment.setSerializable(action);
        } else if ("GenericWebFragment".equals(type)) { //webview界面
            fragment = new GenericWebFragment();
            fragment.setSerializable(action);
        } else if ("SystemMessagesFragment".equals(type)) { //系统消息列表
            fragment = new SystemMessagesFragment();
            fragment.setSerializable(action);
        }else if ("SystemMessageDetailFragment".equals(type)) { //系统消息详情
            // This branch follows the same pattern as the others, only through a typed local
            // before assigning to fragment. The returned object and its attached action are the
            // same.
            SystemMessageDetailFragment systemMessagesDetailFragment = new SystemMessageDetailFragment();
            systemMessagesDetailFragment.setSerializable(action);
            fragment = systemMessagesDetailFragment;
        }
        else if ("ChoiceCityFragment".equals(type)) { //选择城市
            fragment = new ChoiceCityFragment();
            fragment.setSerializable(action);
        } else if ("LearnRedPacketsFragment".equals(type)) { //领学习红包
            fragment = new LearnRedPacketsFragment();
            fragment.setSerializable(action);
        } else if ("GroupBuyingDetailFragment".equals(type)) { //团购详情
            fragment = new GroupBuyingDetailFragment();
            fragment.setSerializable(action);
        } else if ("EditOrgAndCourseCommentFragment".equals(type)) { //点评机构或课程
            fragment = new EditOrgAndCourseCommentFragment();
            fragment.setSerializable(action);
        }
        // A null result means no branch matched the type.
        return fragment;
    }

}
